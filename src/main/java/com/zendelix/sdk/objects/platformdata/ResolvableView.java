package com.zendelix.sdk.objects.platformdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A view of the platform data that can be resolved by key.
 * No caller reads a field of it yet; unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResolvableView {
}
