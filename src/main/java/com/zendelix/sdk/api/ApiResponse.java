package com.zendelix.sdk.api;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * A parsed server answer: its result list, or the error it carries.
 */
public interface ApiResponse<T> {

    /**
     * Not part of the JSON form (for a single object it holds the object itself).
     */
    @JsonIgnore
    List<T> getOrNull();

    Throwable exceptionOrNull();
}
