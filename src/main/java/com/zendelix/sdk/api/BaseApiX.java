package com.zendelix.sdk.api;

import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OAX;

/**
 * Base of the Java APIs, which reach the app's entry {@link OAX}.
 */
public abstract class BaseApiX extends BaseApi {

    public BaseApiX(OAX oax, Configuration configuration) {
        super(oax, configuration);
    }

    public OAX getOAX() {
        return (OAX) getOA();
    }
}
