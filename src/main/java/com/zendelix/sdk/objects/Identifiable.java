package com.zendelix.sdk.objects;

/**
 * Anything that carries a backend id.
 */
public interface Identifiable {

    String getId();
}
