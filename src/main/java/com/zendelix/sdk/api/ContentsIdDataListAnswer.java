/*
 * Deserializes a paged JSON answer of identifiable objects with its errors and paging counts
 * (numFound, startIndex, remaining). Through ApiResponse it hands out the answer itself, so
 * callers keep the paging fields alongside the contents, while errors come out separately as an
 * ApiException.
 */
package com.zendelix.sdk.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Arrays;
import java.util.List;

public class ContentsIdDataListAnswer<T extends Identifiable> extends BaseIdDataListAnswer<T> implements ApiResponse<ContentsIdDataListAnswer<T>> {

    @JsonCreator
    public ContentsIdDataListAnswer(
            @JsonProperty("contents") List<T> contents,
            @JsonProperty("errors") List<Error> errors,
            @JsonProperty("numFound") Integer numFound,
            @JsonProperty("startIndex") Integer startIndex,
            @JsonProperty("remaining") Integer remaining) {
        super(contents, errors, numFound, startIndex, remaining);
    }

    /**
     * Wraps the whole answer rather than its contents, which is why the ApiResponse type parameter
     * is this class itself.
     */
    @Override
    public List<ContentsIdDataListAnswer<T>> getOrNull() {
        return CollectionUtils.wrap(this);
    }

    /**
     * Returns an {@link ApiException} containing the errors in this object if there are any.
     *
     * @return an {@link ApiException} or null
     */
    @Override
    public Throwable exceptionOrNull() {
        // A null or empty error list counts as success; otherwise two errors e1 and e2 become the
        // message "[e1, e2]".
        if (getErrors() != null && !getErrors().isEmpty()) {
            String errorString = Arrays.toString(getErrors().toArray(new Error[0]));
            return new ApiException(errorString, null);
        }

        return null;
    }

}
