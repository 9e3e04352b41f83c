package com.zendelix.sdk.api

import com.zendelix.sdk.api.contents.DisplayOption

@Suppress("NOTHING_TO_INLINE")
public object Constants {
    public const val VERSION: Int = 1
    public const val LOG_TAG: String = "OASDK"

    /**
     * The maximum size of the ID list in a single request.
     */
    public const val ID_REQUEST_MAX_SIZE: Int = 35_000

    /**
     * The OoI block size for a single request using an Identifier.
     */
    @JvmStatic
    public fun ooiRequestBlockSize(forDisplayOption: DisplayOption?): Int {
        @Suppress("KotlinConstantConditions")
        return when (forDisplayOption) {
            DisplayOption.SNIPPET -> 50
            DisplayOption.VERBOSE -> 25
            else -> 50
        }
    }
}
