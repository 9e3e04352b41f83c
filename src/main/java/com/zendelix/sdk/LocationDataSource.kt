package com.zendelix.sdk

import com.zendelix.sdk.objects.ApiLocation

/**
 * Where the SDK asks for the device's location, e.g. to sort local results by distance.
 */
public fun interface LocationDataSource {
    /** The current location, or null when none is known. */
    public fun queryLocation(): ApiLocation?
}
