package com.zendelix.sdk.objects.community;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The personal recommendations of the For you page.
 * No caller reads a field of it yet; unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ForYouAnswer {
}
