package com.zendelix.sdk.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

/**
 * Answer whose payload is the decoded "contents" list itself. getOrNull hands that list to the
 * caller as the response value.
 */
public class ContentsAnswer<T> extends BaseAnswer<T> implements ApiResponse<T> {

    @JsonCreator
    public ContentsAnswer(
            @JsonProperty("contents") List<T> contents,
            @JsonProperty("errors") List<Error> errors) {
        super(contents, errors);
    }

    @Override
    public List<T> getOrNull() {
        return getContents();
    }

    /**
     * Returns an {@link ApiException} containing the errors in this object if there are any.
     *
     * @return an {@link ApiException} or null
     */
    @Override
    public Throwable exceptionOrNull() {
        if (getErrors() != null && !getErrors().isEmpty()) {
            // Every error is joined into one bracketed message, e.g. errors e1 and e2 become "[e1,
            // e2]". That message is the only detail the exception carries.
            String errorString = Arrays.toString(getErrors().toArray(new Error[0]));
            return new ApiException(errorString, null);
        }

        return null;
    }

}
