package com.zendelix.sdk.objects;

/**
 * An object with an id of the platform.
 */
public interface Identifiable {

    String getId();
}
