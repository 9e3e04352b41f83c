/*
 * Factories for the loaders behind login, auto-login, logout, activation resend and outdoor
 * qualification loading, each an anonymous RequestLoader whose buildRequest creates a new request
 * every time the load is forced. Login and resend read their input from a Bundle once, when the
 * factory runs, and return null instead of a loader when that input is unusable. Login also
 * attaches a post-processing block that, after the first successful login with no completed
 * community sync, starts that sync, can wait for the user profile, and refreshes the deep link
 * cache before returning the result.
 */
package loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.JavaResult;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.api.sync.SyncAuthority;
import com.zendelix.sdk.api.sync.SyncStatus;
import com.zendelix.sdk.modules.UtilModule;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider;
import com.zendelix.sdk.objects.platformdata.OutdoorQualificationCountry;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import deeplink.DeepLinkStore;

@SuppressLint("StaticFieldLeak")
public class SessionRequests {

    /**
     * Values are captured as finals, so every reload of this loader retries with the same
     * credentials. Example: user "a", password null, SSO provider and token set leads to the SSO
     * login.
     */
    public static Loader<JavaResult<Session>> login2(final Context context, final Bundle params) {
        final String username = params != null? params.getString("login_user_name"): null;
        final String password = params != null? params.getString("login_password"): null;
        final SingleSignOnProvider singleSignOnProvider = params != null? (SingleSignOnProvider) params.getSerializable("login_single_sign_on_provider"): null;
        final String singleSignOnToken = params != null? params.getString("login_single_sign_on_token"): null;

        final boolean waitForProfileSync = params != null && params.getBoolean("wait_for_profile_sync", false);
        // Null is returned when neither the username/password pair nor the provider/token pair is
        // complete; one full pair is enough.
        if ((username == null || password == null) && (singleSignOnProvider == null || singleSignOnToken == null)) {
            return null;
        } else {
            return new RequestLoader<JavaResult<Session>>(context) {
                @Override
                public BaseRequest<JavaResult<Session>> buildRequest(OAX oax) {

                    BaseRequest<Session> request;
                    // Password login wins when both pairs are complete.
                    if (username != null && password != null) {
                        request = oax.communityX().user().login(username, password);
                    } else {
                        request = oax.communityX().user().singleSignOnLogin(singleSignOnProvider, singleSignOnToken);
                    }

                    // Result to JavaResult and do post processing.
                    BaseRequest<JavaResult<Session>> resultRequest = JavaResult.from(request);
                    return oax.util().after(resultRequest, new UtilModule.Block<JavaResult<Session>, JavaResult<Session>>() {
                        @Override
                        public JavaResult<Session> process(JavaResult<Session> result) {
                            RepositoryManager repositoryManager = RepositoryManager.instance(getContext());
                            if (result.isSuccess()) {
                                // A null timestamp means no community sync has completed yet, so
                                // the sync and cache refresh below run only then.
                                if (repositoryManager.getSyncStatus(SyncAuthority.COMMUNITY).getLastCompleteSyncTimestamp() == null) {
                                    // Initialer Sync
                                    if (waitForProfileSync) {
                                        // Count 1: the latch opens once the listener sees
                                        // USER_PROFILE done, and the listener is registered before
                                        // the sync request so an early status change is not
                                        // missed.
                                        final CountDownLatch latch = new CountDownLatch(1);

                                        RepositoryManager.SyncStatusListener listener = new RepositoryManager.SyncStatusListener() {
                                            @Override
                                            public void onStatusChanged(SyncAuthority authority, SyncStatus status) {
                                                // Other authorities and partial statuses are
                                                // ignored; after counting down the listener removes
                                                // itself, so later status changes do nothing.
                                                if (authority == SyncAuthority.COMMUNITY &&
                                                        status.getDoneRepositories().contains(Repository.Type.USER_PROFILE)) {
                                                    // Counter runterzählen
                                                    latch.countDown();
                                                    repositoryManager.unregisterSyncStatusListener(this);
                                                }
                                            }
                                        };

                                        repositoryManager.registerSyncStatusListener(listener);

                                        repositoryManager.requestCommunitySync();

                                        // Waits at most 30 seconds; in both outcomes processing
                                        // goes on and the login result is returned unchanged.
                                        try {
                                            // On timeout the listener has not removed itself, so it is removed here.
                                            if (!latch.await(30, TimeUnit.SECONDS)) {
                                                repositoryManager.unregisterSyncStatusListener(listener);
                                            }
                                        } catch (InterruptedException e) {
                                            // Interruption ends the wait early; processing still
                                            // continues to the deep link refresh.
                                            e.printStackTrace();

                                            // Listener abmelden
                                            repositoryManager.unregisterSyncStatusListener(listener);
                                        }
                                    } else {
                                        // Without waitForProfileSync the sync is only requested
                                        // and the result is returned right away.
                                        repositoryManager.requestCommunitySync();
                                    }

                                    // jetzt das deeplink-Cache refreshen
                                    DeepLinkStore.Cache.getInstance(context).refresh();
                                }
                            }
                            // Failed logins and logins after an earlier complete sync pass through
                            // untouched.
                            return result;
                        }
                    });
                }
            };
        }
    }

    /**
     * Only a null Bundle yields no loader; a Bundle without a username still builds one, sending a
     * null username to resendActivationEmail.
     */
    public static Loader<Boolean> resendActivation(final Context context, final Bundle params) {
        final String username = params != null? params.getString("login_user_name", null): null;

        if (params != null) {
            return new RequestLoader<Boolean>(context) {
                @Override
                public BaseRequest<Boolean> buildRequest(OAX oax) {
                    // getOax() is the same object passed in as oax, since RequestLoader.execute
                    // calls buildRequest(getOax()).
                    return getOax().communityX().user().resendActivationEmail(username);
                }
            };
        } else {
            return null;
        }
    }

    /**
     * Wraps autoLogin in JavaResult like login2 but adds no post-processing, so no sync or deep
     * link refresh follows.
     */
    public static Loader<JavaResult<Session>> autoLogin2(final Context context) {
        return new RequestLoader<JavaResult<Session>>(context) {
            @Override
            public BaseRequest<JavaResult<Session>> buildRequest(OAX oax) {
                return JavaResult.from(oax.communityX().user().autoLogin());
            }
        };
    }

    /**
     * The logout request comes from RepositoryManager, not from the OAX handed in.
     */
    public static Loader<Boolean> logout(final Context context) {
        return new RequestLoader<Boolean>(context) {
            @Override
            public BaseRequest<Boolean> buildRequest(OAX oax) {
                return RepositoryManager.instance(context)
                        .logoutUser();
            }
        };
    }

    /**
     * Takes no parameters, so each forced load repeats the same list request.
     */
    public static Loader<List<OutdoorQualificationCountry>> loadQualifications(final Context context) {
        return new RequestLoader<List<OutdoorQualificationCountry>>(context) {
            @Override
            public BaseRequest<List<OutdoorQualificationCountry>> buildRequest(OAX oax) {
                return oax.platformData().loadOutdoorQualifications();
            }
        };
    }

}
