package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * An object that can tell whether it holds the fields it needs.
 */
public interface Validatable {

    /**
     * Not part of the JSON form.
     */
    @JsonIgnore
    boolean isValid();
}
