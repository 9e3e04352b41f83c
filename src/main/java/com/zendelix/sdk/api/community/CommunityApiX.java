/*
 * Extends the community API with its own default caching, typed access to the OAX instance, and an
 * incentives module built from that instance and the same configuration.
 */
package com.zendelix.sdk.api.community;

import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.modules.CommunityIncentivesModule;
import com.zendelix.sdk.modules.CommunityModuleX;

/**
 * Extends the community api
 */
public class CommunityApiX extends CommunityApi implements CommunityModuleX {

    public CommunityApiX(OAX oax, Configuration configuration) {
        super(oax, configuration);
    }

    @Override
    public CachingOptions getDefaultCachingOptions() {
        // Uses the background-update policy; 3600 / 4 gives a max-stale value of 900.
        return CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE_BACKGROUND)
                .maxStale(3600 / 4)
                .build();
    }

    public OAX getOAX() {
        // The cast relies on getOA() returning the OAX that was passed to the constructor.
        return (OAX) getOA();
    }

    @Override
    public CommunityIncentivesModule incentives() {
        return new CommunityIncentivesApi(getOAX(), getConfiguration());
    }
}
