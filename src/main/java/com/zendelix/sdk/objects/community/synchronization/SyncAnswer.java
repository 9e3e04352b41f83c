/*
 * Wraps a sync reply of typed contents plus errors, both held by `BaseAnswer`, for Jackson
 * deserialization. Any errors are turned into one `ApiException` whose message lists them all.
 * `getObject` gives only the first content item.
 */
package com.zendelix.sdk.objects.community.synchronization;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.api.ApiException;
import com.zendelix.sdk.api.ApiResponse;
import com.zendelix.sdk.api.BaseAnswer;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SyncAnswer<T> extends BaseAnswer<T> implements ApiResponse<SyncAnswer<T>> {

    @Override
    public Throwable exceptionOrNull() {
        // A null or empty error list means success, even when the contents are empty.
        if (getErrors() == null || getErrors().isEmpty()) {
            return null;
        }
        // `Arrays.toString` formats the errors as "[e1, e2]", using each `Error`'s own `toString`.
        String message = Arrays.toString(getErrors().toArray(new BaseAnswer.Error[] {}));
        return new ApiException(message, null);
    }

    @JsonCreator
    public SyncAnswer(
        @JsonProperty("contents") final List<T> contents,
        @JsonProperty("errors") final List<BaseAnswer.Error> errors) {
        super(contents, errors);
    }

    /**
     * Returns the first object, if present
     *
     * @return the first object in the response or {@code null} if not available
     */
    public T getObject() {
        // Empty contents give null rather than an exception; any items after the first are
        // ignored.
        return getContents().isEmpty() ? null : getContents().get(0);
    }

    @Override
    public List<SyncAnswer<T>> getOrNull() {
        return CollectionUtils.wrap(this);
    }
}
