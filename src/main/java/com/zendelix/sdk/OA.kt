package com.zendelix.sdk

import android.content.Context

/**
 * Holds the configuration that every SDK entry ([OAX]) shares.
 */
public object OA {

    @JvmStatic
    @Volatile
    public var sharedConfiguration: Configuration? = null

    /** The shared configuration, made from the app's settings on first use. */
    @JvmStatic
    @Synchronized
    public fun configuration(context: Context): Configuration =
        sharedConfiguration ?: Configuration.builder(context).build().also { sharedConfiguration = it }
}
