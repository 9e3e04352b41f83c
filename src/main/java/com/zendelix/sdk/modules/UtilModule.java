package com.zendelix.sdk.modules;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.BaseModule;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.api.coroutine.CachingOptions;

import java.io.InputStream;
import java.util.List;

import kotlin.Unit;

import okhttp3.HttpUrl;
import okhttp3.Request;

public interface UtilModule extends BaseModule {

    /**
     * du and dn are taken as they stand. Only body may be null.
     */
    @NonNull
    BaseRequest<ObjectNode> sendDevMail(@NonNull String du, @NonNull String dn, @NonNull String email, @Nullable String body);

    //
    // Utils
    //

    /**
     * Returns a unique device id.
     * <p>
     * It is different from {@link #uniqueDeviceIdForAppVersion()}, because it <b>does not</b>
     * get overwritten on a new version/release.
     *
     * @return The unique device identifier
     */
    @NonNull
    String uniqueDeviceId();

    /**
     * Returns a unique device id that is valid for an application version.
     * <p>
     * It is different from {@link #uniqueDeviceId()} in that it <b>does</b>
     * get overwritten on a new version/release.
     *
     * @return The unique device identifier for current application version
     */
    @NonNull
    String uniqueDeviceIdForAppVersion();

    /**
     * Will return map tile ids and map tile config as a {@link ObjectNode} for a given {@link HttpUrl}.
     *
     * @param httpUrl        the http url that represents a map tile
     * @param cachingOptions the caching options
     * @return A request fetching a {@link ObjectNode} with map tiles and map tile config
     */
    @NonNull
    BaseRequest<ObjectNode> tileList(@NonNull HttpUrl httpUrl,
                                     @NonNull CachingOptions cachingOptions);

    /**
     * Convenience method for {@link #tileList(HttpUrl, CachingOptions)}.
     */
    @NonNull
    BaseRequest<ObjectNode> tileList(@NonNull HttpUrl httpUrl);

    //
    // Special Request handling
    //

    @CheckResult
    @NonNull
    BaseRequest<Unit> block(@NonNull Runnable f);

    /**
     * Passes the result of the given request to the given block.
     */
    @CheckResult
    @NonNull
    <T, V> BaseRequest<V> after(@NonNull BaseRequest<T> request,
                                @NonNull Block<T, V> block);

    /**
     * Has the same signature as after and differs only by name.
     */
    @CheckResult
    @NonNull
    <T, V> BaseRequest<V> afterOptional(@NonNull BaseRequest<T> request,
                                        @NonNull Block<T, V> block);

    /**
     * Returns a request of the same type T as the given one, so it can take that request's place.
     */
    @CheckResult
    @NonNull
    <T> BaseRequest<T> before(@NonNull BaseRequest<T> request,
                              @NonNull Runnable f);

    /**
     * The fully qualified name is needed because the nested UtilModule.Block<T, V> shadows the
     * simple name Block here. This overload yields T, while the Runnable overload yields Unit.
     */
    @CheckResult
    @NonNull
    <T> BaseRequest<T> block(@NonNull com.zendelix.sdk.api.Block<T> block);

    /**
     * Yields only Unit, so the individual results are dropped. Use iterativeResults when they are
     * needed.
     */
    @CheckResult
    @NonNull
    <T> BaseRequest<Unit> iterative(@NonNull List<BaseRequest<T>> requests);

    @CheckResult
    @NonNull
    <T> BaseRequest<List<T>> iterativeResults(@NonNull List<BaseRequest<T>> requests);

    /**
     * Takes an okhttp3 Request and yields an ObjectNode. The two-argument form adds
     * CachingOptions.
     */
    @CheckResult
    @NonNull
    BaseRequest<ObjectNode> validatedJson(@NonNull Request request);

    @CheckResult
    @NonNull
    BaseRequest<ObjectNode> validatedJson(@NonNull Request request, @NonNull CachingOptions cachingOptions);

    /**
     * Yields the body as an InputStream rather than parsed JSON.
     */
    @CheckResult
    @NonNull
    BaseRequest<InputStream> inputStream(@NonNull Request request, @NonNull CachingOptions cachingOptions);

    @CheckResult
    @NonNull
    BaseRequest<InputStream> inputStream(@NonNull Request request);

    /**
     * Processes the result of a {@link BaseRequest}.
     *
     * <b>See</b> {@link #after(BaseRequest, Block)}
     */
    interface Block<T, V> {
        /**
         * The input is declared non-null. The returned V becomes the value of the request built by
         * after.
         */
        V process(@NonNull T input);
    }

}
