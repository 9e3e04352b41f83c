/*
 * Extends the community module with one more accessor, which returns a non-null incentives module.
 */
package com.zendelix.sdk.modules;

import androidx.annotation.NonNull;

import com.zendelix.sdk.modules.community.CommunityModule;

public interface CommunityModuleX extends CommunityModule {

    /**
     * Incentive related functionality.
     */
    @NonNull
    CommunityIncentivesModule incentives();

}
