package com.zendelix.sdk.api.contents

/**
 * How much of an object a content request loads.
 */
public enum class DisplayOption(public val rawValue: String) {
    SNIPPET("snippet"),
    VERBOSE("verbose"),
}
