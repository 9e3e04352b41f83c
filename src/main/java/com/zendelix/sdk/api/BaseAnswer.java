package com.zendelix.sdk.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * The API's answer frame: {"contents": [...], "errors": [...]}. Missing contents stay null (an
 * answer of errors only); missing errors read as none.
 */
public class BaseAnswer<T> {

    private final List<T> mContents;
    private final List<Error> mErrors;

    public BaseAnswer(List<T> contents, List<Error> errors) {
        mContents = contents;
        mErrors = errors != null ? errors : Collections.emptyList();
    }

    public List<T> getContents() {
        return mContents;
    }

    public List<Error> getErrors() {
        return mErrors;
    }

    /**
     * One error of an answer.
     */
    public static class Error {
        private final String mCode;
        private final String mMessage;

        @JsonCreator
        public Error(@JsonProperty("code") String code, @JsonProperty("message") String message) {
            mCode = code;
            mMessage = message;
        }

        public String getCode() {
            return mCode;
        }

        public String getMessage() {
            return mMessage;
        }

        @Override
        public String toString() {
            return mCode + ": " + mMessage;
        }
    }
}
