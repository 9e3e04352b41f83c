/*
 * Deserializes a JSON answer that carries only errors and turns it into a Boolean outcome.
 * getOrNull wraps whether the error list is empty, and exceptionOrNull joins any errors into an
 * ApiException.
 */
package com.zendelix.sdk.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Empty JSON answer contains possible errors but absolutely <b>no</b> contents!
 */
public class EmptyAnswer extends BaseAnswer<Void> implements ApiResponse<Boolean> {

    @JsonCreator
    public EmptyAnswer(
            @JsonProperty("contents") List<Void> contents,
            @JsonProperty("errors") List<Error> errors) {
        // Any contents the server sends are discarded here, so only the errors are kept.
        super(null, errors);
    }

    @Override
    public List<Boolean> getOrNull() {
        return CollectionUtils.wrap(getErrors().isEmpty());
    }

    @Override
    public Throwable exceptionOrNull() {
        if (getErrors() != null && !getErrors().isEmpty()) {
            String errorString = Arrays.toString(getErrors().toArray(new Error[0]));
            return new ApiException(errorString, null);
        }

        return null;
    }

}
