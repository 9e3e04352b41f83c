package com.zendelix.sdk.api

import android.content.Context

/**
 * Keeps secrets such as the password for automatic sign-in, by namespace and key; a null value
 * removes the entry.
 */
public interface EncryptedDataStore {
    public fun getValue(namespace: String, key: String): String?
    public fun setValue(namespace: String, key: String, value: String?)

    /**
     * The default store: app-private preferences that other apps can't read (no encryption
     * library is on this build's class path; an app may hand in its own store).
     */
    public class Private(context: Context) : EncryptedDataStore {
        private val preferences = context.getSharedPreferences("oasdk_private", Context.MODE_PRIVATE)

        override fun getValue(namespace: String, key: String): String? = preferences.getString("$namespace/$key", null)

        override fun setValue(namespace: String, key: String, value: String?) {
            preferences.edit().putString("$namespace/$key", value).apply()
        }
    }
}
