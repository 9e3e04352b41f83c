/*
 * Keeps the geo region under the current map bounding box and the ad campaign snippets that fit
 * it. loadRegions asks a RegionsRequester for regions, with a callback that judges whether the
 * previous query is obsolete, and puts the first result into geoRegionData while mirroring it into
 * the SavedStateHandle. onFilterChanged feeds filter data sources into snippetsOoiData.
 * AdsCampaignSnippetsLiveData observes both and starts a new ad request whenever the built query
 * string changes, and onCleared cancels both requesters.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.detail.CompositeLiveData
import app.geometry.toGeometry
import app.measurement.AreaUtils
import app.nearby.AdsSnippetsDataSource
import app.nearby.OoiDataSource
import com.zendelix.navigation.R
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery
import com.zendelix.sdk.api.search.RegionsQuery
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.search.GeoRegion
import com.zendelix.sdk.utils.ContinuousRequester
import com.zendelix.sdk.utils.RegionsRequester
import com.zendelix.sdk.utils.parcelable.ooi.GeoRegionWrapper

/**
 * A [ViewModel] that holds the current visible georegion and a list of fitting ad campaign
 * snippets, retrieved by querying the ad campaign based on the regionId as well as the ooi types
 * found in the given OoiDataSource.
 */
internal class GeoRegionAdsViewModel(application: Application, private val savedState: SavedStateHandle) :
    AndroidViewModel(application) {

    /**
     * Starts from the region stored in the saved state, if any, so a recreated view model shows
     * the last region before any new query returns.
     */
    private val geoRegionData = MutableLiveData<GeoRegion?>().apply {
        if (savedState.contains(KEY_STATE_VISIBLE_REGION)) {
            value = savedState.get<GeoRegionWrapper>(KEY_STATE_VISIBLE_REGION)?.value()
        }
    }

    private val snippetsOoiData = MutableLiveData<OoiDataSource?>()
    /**
     * Must stay declared after geoRegionData and snippetsOoiData, because the constructor receives
     * both and registers them as sources; declared above them, they would still be null here.
     */
    private val adsSnippets: AdsCampaignSnippetsLiveData =
        AdsCampaignSnippetsLiveData(application, getVisibleRegion(), snippetsOoiData)
    private val regionsRequester = RegionsRequester(OAX(application).search())

    public override fun onCleared() {
        super.onCleared()
        regionsRequester.cancel()
        adsSnippets.api.cancel()
    }

    fun loadRegions(boundingBox: BoundingBox?) {
        // Null or invalid boxes are ignored, leaving the current region unchanged.
        if (boundingBox == null || !boundingBox.isValid) return

        val newQuery = RegionsQuery.builder()
            .boundingBox(boundingBox)
            .build()

        // Determines if the bounding box of the given query is obsolete: there is none, it doesn't
        // intersect the new one, it lies within the new one, or less than 70% of it is still covered.
        val updateCallback: (RegionsQuery?) -> Boolean = updateCallback@{ query ->
            val queryBoundingBox = query?.boundingBox ?: return@updateCallback true
            // No overlap between the old and new box means the old result no longer applies, so a
            // new query is needed.
            val newQueryBoundingBox = queryBoundingBox.intersect(newQuery.boundingBox) ?: return@updateCallback true
            val newQueryBBoxArea = AreaUtils.area(newQueryBoundingBox.toGeometry())
            val queryBBoxArea = AreaUtils.area(queryBoundingBox.toGeometry())
            if (newQueryBBoxArea >= queryBBoxArea) {
                // The new query is bigger, since the intersection covers the whole original query.
                return@updateCallback true
            }
            // Example: old box area 100 with overlap 60 gives 0.6, so a new request runs; overlap
            // 80 gives 0.8, so the previous query stands.
            val ratio = newQueryBBoxArea / queryBBoxArea
            // Box is now 30% smaller than the original query
            ratio < 0.7
        }
        regionsRequester.query(newQuery, updateCallback, object : ContinuousRequester.Listener<List<GeoRegion>?> {
            // Only the first region of the result is used; an empty or null list yields null,
            // which also removes the saved entry.
            override fun onUpdate(firstRegion: List<GeoRegion>?) {
                val firstGeoRegion = firstRegion?.firstOrNull()
                geoRegionData.value = firstGeoRegion
                saveRegion(firstGeoRegion)
            }

            // A failed request clears both the LiveData and the saved state rather than keeping an
            // outdated region.
            override fun onError() {
                geoRegionData.value = null
                saveRegion(null)
            }
        })
    }

    /**
     * Only data sources of kind FILTER are forwarded; null or any other kind leaves the previous
     * value, and with it the ad query, untouched.
     */
    fun onFilterChanged(dataSource: OoiDataSource?) {
        if (dataSource?.kind == OoiDataSource.DataSourceKind.FILTER) {
            snippetsOoiData.value = dataSource
        }
    }

    /**
     * Keeps the saved state in step with geoRegionData: a region is stored wrapped in a
     * GeoRegionWrapper, and null removes the key.
     */
    private fun saveRegion(firstRegion: GeoRegion?) {
        if (firstRegion != null) {
            savedState[KEY_STATE_VISIBLE_REGION] = GeoRegionWrapper(firstRegion)
        } else {
            savedState.remove<GeoRegionWrapper>(KEY_STATE_VISIBLE_REGION)
        }
    }

    fun getAdSnippets(): LiveData<List<OoiSnippet>> = adsSnippets
    fun getVisibleRegion(): LiveData<GeoRegion?> = geoRegionData

    // -------------------------------------------------------------------------------------------

    /** Queries new ad campaign snippets whenever the visible region or the data source changes. */
    private class AdsCampaignSnippetsLiveData(
        application: Application,
        private val visibleRegion: LiveData<GeoRegion?>,
        private val snippetsOoiDataSource: LiveData<OoiDataSource?>
    ) :
        CompositeLiveData<List<OoiSnippet>>(application) {

        /**
         * Every built query derives from this one through newBuilder, so all requests ask for a
         * single ad unless the count is changed here and where queryAds resets it.
         */
        private var lastQuery: AdsCampaignQuery = AdsCampaignQuery.builder().count(1).build()

        /**
         * Each change of either source rebuilds the query from the current values of both, so the
         * order in which they change does not matter.
         */
        init {
            addSource(visibleRegion) { geoRegion ->
                OA.sharedConfiguration?.logger?.d(
                    AdsCampaignSnippetsLiveData::class.java.name,
                    "queryAdCampaignSnippets: geoRegion changed"
                )
                queryAds(buildQuery())
            }

            addSource(snippetsOoiDataSource) { dataSource ->
                OA.sharedConfiguration?.logger?.d(
                    AdsCampaignSnippetsLiveData::class.java.name,
                    "queryAdCampaignSnippets: dataSource changed"
                )
                queryAds(buildQuery())
            }
        }

        private fun buildQuery(): AdsCampaignQuery? {
            val regionId = visibleRegion.value?.id
            // Without an AdsSnippetsDataSource no query is built, and queryAds treats that null as
            // a reset.
            val snippetsDataSource = snippetsOoiDataSource.value as? AdsSnippetsDataSource ?: return null
            val filterOotypes = snippetsDataSource.filterQuery?.types?.mapNotNull {
                it.asOoiType()?.mRawValue
            }?.takeIf { it.isNotEmpty() }
            val filterCategories = snippetsDataSource.filterQuery?.categories?.takeIf { it.isNotEmpty() }

            // Categories take precedence over ooi types: a filter with categories [a, b] and types
            // [TOUR] queries types {a, b}; with no categories it uses the raw type values; with
            // neither, types is null.
            return lastQuery.newBuilder()
                .regionId(regionId)
                .types((filterCategories ?: filterOotypes)?.toSet())
                .build()
        }

        private fun queryAds(newQuery: AdsCampaignQuery?) {
            // When the ads_campaign__enabled resource is false, no request is made and the current
            // value stays.
            if (!api.context.resources.getBoolean(R.bool.ads_campaign__enabled)) return
            // A null query or one without a zone cancels the running request, resets lastQuery to
            // the one-ad default and clears the snippets.
            if (newQuery?.zone == null) {
                OA.sharedConfiguration?.logger?.d(
                    AdsCampaignSnippetsLiveData::class.java.name,
                    "queryAdCampaignSnippets: early exit, newQuery or zone is null. ${newQuery == null}"
                )
                api.cancel()
                lastQuery = AdsCampaignQuery.builder().count(1).build()
                if (hasNonNullValue()) value = null
                return
            } else if (newQuery.asQueryString() == lastQuery.asQueryString()) {
                OA.sharedConfiguration?.logger?.d(
                    AdsCampaignSnippetsLiveData::class.java.name,
                    "queryAdCampaignSnippets: early exit, since queryString did not change: ${newQuery.asQueryString()}"
                )
                // Identical query strings are skipped, which also covers a request still running
                // for the same query.
                return
            }
            api.cancel()
            if (hasNonNullValue()) value = null
            // lastQuery is updated before the request, so a repeated change yielding the same
            // query is skipped even while this request is pending.
            lastQuery = newQuery
            OA.sharedConfiguration?.logger?.d(
                AdsCampaignSnippetsLiveData::class.java.name,
                "queryAdCampaignSnippets: querying new ads with ${newQuery.asQueryString()}"
            )
            api.adsCampaign()
                .findAdSnippets(lastQuery)
                .async { ads: List<OoiSnippet>? ->
                    value = ads
                    OA.sharedConfiguration?.logger?.d(
                        AdsCampaignSnippetsLiveData::class.java.name,
                        "queryAdCampaignSnippets: received ${ads?.size} new ads for ${newQuery.asQueryString()}"
                    )
                }
        }
    }

    // -------------------------------------------------------------------------------------------

    internal companion object {
        private const val KEY_STATE_VISIBLE_REGION = "state_view_model_geo_region"
    }
}
