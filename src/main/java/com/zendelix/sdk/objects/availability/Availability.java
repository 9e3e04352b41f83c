package com.zendelix.sdk.objects.availability;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Whether an object can be booked for a time.
 * No caller reads a field of it yet; unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Availability {
}
