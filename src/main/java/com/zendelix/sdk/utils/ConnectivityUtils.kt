/*
 * Answers connectivity questions from the capabilities of the active network as
 * ConnectivityManager reports them. Both checks go through capabilities(), and any missing piece
 * (no service, no active network, no capabilities) gives false.
 */
package com.zendelix.sdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Whether the device can reach the internet now.
 */
public object ConnectivityUtils {

    @JvmStatic
    public fun isNetworkAvailable(context: Context): Boolean =
        capabilities(context)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    @JvmStatic
    public fun isWifiAvailable(context: Context): Boolean =
        capabilities(context)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    private fun capabilities(context: Context): NetworkCapabilities? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        // Returns null before asking for capabilities when no network is active.
        return manager.getNetworkCapabilities(manager.activeNetwork ?: return null)
    }
}
