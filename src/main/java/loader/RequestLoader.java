/*
 * Runs one OAX request per forced load and passes its result through unchanged, so ApiLoader's
 * onResult delivers exactly what the request produced.
 */
package loader;

import android.content.Context;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;

public abstract class RequestLoader<T> extends ApiLoader<T, T> {

    public BaseRequest<T> request;

    public RequestLoader(Context context) {
        super(context);
    }

    @Override
    public T transform(T result) {
        return result;
    }

    @Override
    public void execute(ResultListener<T> resultListener) {
        // The earlier request is cancelled first, so the field holds only the newest request.
        if (request != null) {
            request.cancel();
        }

        request = buildRequest(getOax());
        request.async(resultListener);
    }

    public abstract BaseRequest<T> buildRequest(OAX oax);
}
