package com.zendelix.sdk.api;

import java.util.List;

/**
 * A parsed server answer: its result list, or the error it carries.
 */
public interface ApiResponse<T> {

    List<T> getOrNull();

    Throwable exceptionOrNull();
}
