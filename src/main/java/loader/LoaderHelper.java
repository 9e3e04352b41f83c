/*
 * Starts the session and qualification loaders through a fragment's LoaderManager and passes each
 * finished result to a ResultListener. Every entry point builds a ResultLoaderCallbacks whose
 * createLoader calls a SessionRequests factory, then hands it with a fixed loader id to
 * initOrRestartLoader. For the same id, initLoader reuses a live loader and its last result, while
 * restartLoader discards it and creates a new one from the given Bundle. The ApiLoader subclasses
 * run the request; the callbacks only forward what onLoadFinished receives.
 */
package loader;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zendelix.sdk.JavaResult;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.platformdata.OutdoorQualificationCountry;

import java.util.List;

import logging.Logger2;

import deeplink.WeatherIconRenderer;

public class LoaderHelper {
	
	/**
	 * Because initLoader is used, a repeat call while loader 10 exists gets the cached session
	 * instead of a new auto-login.
	 */
	public static void loadSession(Fragment targetFragment, ResultListener<JavaResult<Session>> listener) {

		// autoLogin
        initLoader(targetFragment.getLoaderManager(), 10, null, new ResultLoaderCallbacks<JavaResult<Session>>(targetFragment.getContext(), listener) {
			
			@Override
			public Loader<JavaResult<Session>> createLoader(Context context, Bundle params) {
				return SessionRequests.autoLogin2(context);
			}
		});
	}
	
	/**
	 * The Bundle is read only when loader 9 is first created; a later call with other credentials
	 * reuses the existing loader and its result.
	 */
	public static void loadLoginSession(Fragment targetFragment, Bundle loginParams, ResultListener<JavaResult<Session>> listener) {

		// login
        initLoader(targetFragment.getLoaderManager(), 9, loginParams, new ResultLoaderCallbacks<JavaResult<Session>>(targetFragment.getContext(), listener) {

            @Override
            public Loader<JavaResult<Session>> createLoader(Context context, Bundle params) {
                return SessionRequests.login2(context, params);
            }
        });
	}
	
	public static void logoutUser(Fragment targetFragment, ResultListener<Boolean> listener) {
		WeatherIconRenderer.prepare(targetFragment.getContext());

		initLoader(targetFragment.getLoaderManager(), 11, null, new ResultLoaderCallbacks<Boolean>(targetFragment.getContext(), listener) {
			
			@Override
			public Loader<Boolean> createLoader(Context context, Bundle params) {
				return SessionRequests.logout(context);
			}
			
		});
	}

    /**
     * forceRestart true discards any earlier loader 14, so a new resend runs with these params;
     * false returns a cached result if one exists.
     */
    public static void loadResendActivation(Fragment targetFragment, Bundle loginParams, boolean forceRestart, ResultListener<Boolean> listener) {
        initOrRestartLoader(targetFragment.getLoaderManager(), 14, loginParams,
                new ResultLoaderCallbacks<Boolean>(targetFragment.getContext(), listener) {

                    @Override
                    public Loader<Boolean> createLoader(Context context, Bundle params) {
                        return SessionRequests.resendActivation(context, params);
                    }
                }, forceRestart);
    }

    /**
     * Never forces a restart, so a second call reuses the loaded list.
     */
    public static void loadQualificationsForFragment(Fragment targetFragment, Bundle params, ResultListener<List<OutdoorQualificationCountry>> listener) {
        loadQualificationsWithRestart(targetFragment, params, false, listener);
    }

    /**
     * The Bundle reaches the LoaderManager, but this createLoader does not read it.
     */
    public static void loadQualificationsWithRestart(Fragment targetFragment, Bundle params, boolean forceRestart, ResultListener<List<OutdoorQualificationCountry>> listener) {
        initOrRestartLoader(targetFragment.getLoaderManager(), 15, params,
                new ResultLoaderCallbacks<List<OutdoorQualificationCountry>>(targetFragment.getContext(), listener) {

                    @Override
                    public Loader<List<OutdoorQualificationCountry>> createLoader(Context context, Bundle params) {
                        return SessionRequests.loadQualifications(context);
                    }
                }, forceRestart);
    }

    /* static helpers */

    public static<T> Loader<T> initLoader(LoaderManager loaderManager, int id, Bundle params, ResultLoaderCallbacks<T> callbacks) {
        return initOrRestartLoader(loaderManager, id, params, callbacks, false);
    }

    public static<T> Loader<T> initOrRestartLoader(LoaderManager loaderManager, int id, Bundle params, ResultLoaderCallbacks<T> callbacks, boolean forceRestart) {
        if (forceRestart) {
            Logger2.log(LoaderHelper.class.getName(), "calling restartLoader for Loader#" + id);
            return loaderManager.restartLoader(id, params, callbacks);
        } else {
            Logger2.log(LoaderHelper.class.getName(), "calling initLoader for Loader#" + id);
            return loaderManager.initLoader(id, params, callbacks);
        }
    }

	/**
	 * The context stored at construction, not one from the LoaderManager, is what createLoader
	 * receives.
	 */
	public static abstract class ResultLoaderCallbacks<T> implements LoaderManager.LoaderCallbacks<T> {

		public final Context context;
		public final ResultListener<T> listener;
		
		public ResultLoaderCallbacks(Context context, ResultListener<T> listener) {
			this.context = context;
			this.listener = listener;
		}
		
		abstract public Loader<T> createLoader(Context context, Bundle params);
		
		@Override
		public Loader<T> onCreateLoader(int id, Bundle params) {
			return createLoader(context, params);
		}

		@Override
		public void onLoadFinished(Loader<T> loader, T data) {
			// With a null listener the load still runs and its result is dropped.
			if (listener != null) {
				listener.onResult(data);
			}
		}

		/**
		 * The listener is not told about a reset, so it keeps the last result it got.
		 */
		@Override
		public void onLoaderReset(Loader<T> loader) {
			// Nothing
		}
	}
}
