package com.zendelix.sdk.api;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

/**
 * Names an answer type A and its item type I together for the Java APIs; the JSON is parsed as A
 * and its items and error are handed on.
 */
public class Response<A extends ApiResponse<I>, I> implements ApiResponse<I> {

    private final A mAnswer;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public Response(A answer) {
        mAnswer = answer;
    }

    @Override
    public List<I> getOrNull() {
        return mAnswer.getOrNull();
    }

    @Override
    public Throwable exceptionOrNull() {
        return mAnswer.exceptionOrNull();
    }
}
