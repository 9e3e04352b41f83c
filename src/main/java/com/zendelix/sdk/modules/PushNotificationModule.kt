/*
 * Declares one request that sends a Firebase token string and yields a Boolean result.
 */
package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest

public interface PushNotificationModule : BaseModule {

    public fun sendFirebaseToken(token: String): BaseRequest<Boolean>
}
