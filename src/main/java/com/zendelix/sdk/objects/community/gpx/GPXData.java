package com.zendelix.sdk.objects.community.gpx;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A GPX file's content.
 * No caller reads a field of it yet; unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GPXData {
}
