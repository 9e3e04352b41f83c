package com.zendelix.sdk.objects.contentreach;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A batch of content reach aspects.
 * No caller reads a field of it yet; unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentReachReport {
}
