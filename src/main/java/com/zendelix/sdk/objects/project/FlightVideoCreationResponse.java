package com.zendelix.sdk.objects.project;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to a flight video request.
 * No caller reads a field of it yet; unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FlightVideoCreationResponse {
}
