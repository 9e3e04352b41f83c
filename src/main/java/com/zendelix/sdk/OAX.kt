/*
 * Each accessor builds a new API object on every call and hands it this entry and, except for
 * filterX, its configuration; nothing is cached, so a caller that wants to reuse one module
 * instance keeps its own reference.
 */
package com.zendelix.sdk

import android.content.Context
import com.zendelix.sdk.api.buddybeacon.BuddyBeaconApi
import com.zendelix.sdk.api.cms.CmsApi
import com.zendelix.sdk.api.community.CommunityApiX
import com.zendelix.sdk.api.filter.FilterApiX
import com.zendelix.sdk.api.iap.InAppPurchasesApi
import com.zendelix.sdk.api.project.ProjectApi
import com.zendelix.sdk.modules.BuddyBeaconModule
import com.zendelix.sdk.modules.CommunityModuleX
import com.zendelix.sdk.modules.InAppPurchasesModule
import com.zendelix.sdk.modules.ProjectModuleX
import com.zendelix.sdk.modules.community.CommunityModule

/**
 * The SDK's entry for the app, built as `OAX(context)` with the shared configuration ([OA]).
 */
public class OAX @JvmOverloads constructor(
    context: Context,
    configuration: Configuration = OA.configuration(context),
) : OABase(context, configuration) {

    public fun projectX(): ProjectModuleX = ProjectApi(this, configuration)

    /**
     * Replaces the base entry's community module, so community() and communityX() both return a
     * new CommunityApiX.
     */
    override fun community(): CommunityModule = communityX()

    public fun communityX(): CommunityModuleX = CommunityApiX(this, configuration)

    public fun buddyBeacon(): BuddyBeaconModule = BuddyBeaconApi(this, configuration)

    public fun inAppPurchases(): InAppPurchasesModule = InAppPurchasesApi(this, configuration)

    /**
     * The filter API gets only this entry, not the configuration.
     */
    public fun filterX(): FilterApiX = FilterApiX(this)

    public fun cms(): CmsApi = CmsApi(this, configuration)
}
