package com.zendelix.sdk

import android.content.Context
import com.zendelix.sdk.api.adscampaign.AdsCampaignApi
import com.zendelix.sdk.api.avalanchereport.AvalancheReportApi
import com.zendelix.sdk.api.carousel.CarouselApi
import com.zendelix.sdk.api.category.CategoryApi
import com.zendelix.sdk.api.contentreach.ContentReachApi
import com.zendelix.sdk.api.contents.ContentsApi
import com.zendelix.sdk.api.coroutine.HttpClientHelper
import com.zendelix.sdk.api.community.CommunityApi
import com.zendelix.sdk.api.map.MapApi
import com.zendelix.sdk.api.navigation.NavigationApi
import com.zendelix.sdk.api.nearby.NearbyApi
import com.zendelix.sdk.api.platformdata.PlatformDataApi
import com.zendelix.sdk.api.project.ProjectApi
import com.zendelix.sdk.api.routing.RoutingApi
import com.zendelix.sdk.api.search.SearchApi
import com.zendelix.sdk.api.util.UtilApi
import com.zendelix.sdk.api.weather.WeatherApi
import com.zendelix.sdk.modules.AdsCampaignModule
import com.zendelix.sdk.modules.NavigationModule
import com.zendelix.sdk.modules.PlatformDataModule
import com.zendelix.sdk.modules.ProjectModule
import com.zendelix.sdk.modules.RoutingModule
import com.zendelix.sdk.modules.SearchModule
import com.zendelix.sdk.modules.community.CommunityModule
import com.zendelix.sdk.modules.UtilModule
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * The SDK's entry: its configuration, the scope its requests run in, and the modules.
 */
public abstract class OABase(context: Context, public val configuration: Configuration) : CoroutineScope {

    public val context: Context = context.applicationContext ?: context

    /** Parent of every request's job; [cancel] stops them all. */
    public val job: Job = SupervisorJob()

    public val workDispatcher: CoroutineDispatcher = Dispatchers.IO

    /** Listeners of asynchronous requests are called here. */
    public val responseDispatcher: CoroutineDispatcher = Dispatchers.Main

    override val coroutineContext: CoroutineContext get() = job + workDispatcher

    /** Where the HTTP client keeps its cache. */
    public val cacheDir: File get() = File(context.cacheDir, "oasdk_http")

    public fun util(): UtilModule = UtilApi(this, configuration)

    // Content modules: each call gives a new module with this entry's configuration.

    public fun contents(): ContentsApi = ContentsApi(this, configuration)

    public fun nearby(): NearbyApi = NearbyApi(this, configuration)

    public fun search(): SearchModule = SearchApi(this, configuration)

    public fun map(): MapApi = MapApi(this, configuration)

    public fun avalancheReport(): AvalancheReportApi = AvalancheReportApi(this, configuration)

    public fun weather(): WeatherApi = WeatherApi(this, configuration)

    public fun project(): ProjectModule = ProjectApi(this, configuration)

    public fun platformData(): PlatformDataModule = PlatformDataApi(this, configuration)

    public fun carousel(): CarouselApi = CarouselApi(this, configuration)

    public fun category(): CategoryApi = CategoryApi(this, configuration)

    public fun routing(): RoutingModule = RoutingApi(this, configuration)

    public fun navigation(): NavigationModule = NavigationApi(this, configuration)

    public fun contentReach(): ContentReachApi = ContentReachApi(this, configuration)

    /** Cancels every request of this entry that is queued or running. */
    public fun cancel() {
        job.cancelChildren()
    }

    /** Empties the HTTP cache, e.g. after another user signed in. */
    public fun clearCache() {
        HttpClientHelper.getHttpClient(configuration, cacheDir).cache?.evictAll()
    }

    /** A new community module with this entry's configuration. */
    public open fun community(): CommunityModule = CommunityApi(this, configuration)

    public fun adsCampaign(): AdsCampaignModule = AdsCampaignApi(this, configuration)
}
