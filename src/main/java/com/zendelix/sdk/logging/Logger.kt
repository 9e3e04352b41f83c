package com.zendelix.sdk.logging

/**
 * Receives the SDK's log lines. A confidential logger may hold user data and is never shared.
 */
public interface Logger {
    public fun d(tag: String, message: String)
    public fun e(tag: String, message: String)
    public fun isConfidentialLogger(): Boolean = false
}
