/*
 * Turns a nullable tree type into one category-tree request and publishes the result as this
 * LiveData's value. requestSync chooses among three APIs based on the type. Favored sports come
 * from platform data, the two routing trees come from the routing API, and every other type is
 * first mapped to an OoiType through toOoiType and then loaded from the category API. Only that
 * last request receives the includeSub flag.
 */
package app.detail

import android.app.Application
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * LiveData that loads a [CategoryTree].
 *
 *
 * The [CategoryTreeType] defines what category-tree is delivered.
 */
class CategoryTreeLiveData constructor(
    application: Application,
    val categoryType: CategoryTreeType?,
    private val includeSub: Boolean = true
) : SyncLiveData<CategoryTree>(application, null) {

    enum class CategoryTreeType {
        FAVORED_SPORTS,
        ROUTING_TOUR_TREE,
        ROUTING_TRACK_TREE,
        EVENT_TREE,
        OFFER_TREE,
        STORY_TREE,
        LITERATURE_TREE,
        TOUR_TREE,
        TRACK_TREE,
        POI_TREE,
        GASTRONOMY_TREE,
        HUT_TREE,
        LODGING_TREE,
        SKIRESORT_TREE,
        CONDITION_TREE,
        FACILITY_TREE;

        /**
         * Both TOUR_TREE and ROUTING_TOUR_TREE map to OoiType.TOUR, and the two track trees
         * likewise both map to TRACK. FAVORED_SPORTS has no object type and gives null.
         */
        fun toOoiType(): OoiType? = when (this) {
            TOUR_TREE, ROUTING_TOUR_TREE -> OoiType.TOUR
            TRACK_TREE, ROUTING_TRACK_TREE -> OoiType.TRACK
            POI_TREE -> OoiType.POI
            HUT_TREE -> OoiType.HUT
            GASTRONOMY_TREE -> OoiType.GASTRONOMY
            CONDITION_TREE -> OoiType.CONDITION
            EVENT_TREE -> OoiType.EVENT
            LODGING_TREE -> OoiType.LODGING
            OFFER_TREE -> OoiType.OFFER
            STORY_TREE -> OoiType.STORY
            SKIRESORT_TREE -> OoiType.SKIRESORT
            LITERATURE_TREE -> OoiType.LITERATURE
            FACILITY_TREE -> OoiType.FACILITY
            FAVORED_SPORTS -> null
        }

        companion object {

            /**
             * This inverse mapping never returns a routing or favored-sports type. So
             * ROUTING_TOUR_TREE goes to TOUR and then to TOUR_TREE, and does not round-trip. Any
             * OoiType not listed gives null.
             */
            @JvmStatic
            fun toCategoryTreeType(ooiType: OoiType): CategoryTreeType? = when (ooiType) {
                OoiType.TOUR -> TOUR_TREE
                OoiType.TRACK -> TRACK_TREE
                OoiType.POI -> POI_TREE
                OoiType.GASTRONOMY -> GASTRONOMY_TREE
                OoiType.EVENT -> EVENT_TREE
                OoiType.LODGING -> LODGING_TREE
                OoiType.OFFER -> OFFER_TREE
                OoiType.STORY -> STORY_TREE
                OoiType.SKIRESORT -> SKIRESORT_TREE
                OoiType.LITERATURE -> LITERATURE_TREE
                OoiType.HUT -> HUT_TREE
                OoiType.CONDITION -> CONDITION_TREE
                OoiType.FACILITY -> FACILITY_TREE
                else -> null
            }
        }
    }

    override fun requestSync() {
        // With no type there is nothing to load, so the value is cleared at once instead of
        // starting a request.
        if (categoryType == null) {
            value = null
            return
        }

        when (categoryType) {
            CategoryTreeType.FAVORED_SPORTS -> {
                // Favored sports arrive as a bare category list, so they are wrapped in a tree
                // with an empty id and title and type TOUR. A null result leaves the value null.
                api.platformData().loadFavoredSports().async {
                    value = it?.let { categories ->
                        CategoryTree.builder()
                            .id("")
                            .ooiType(OoiType.TOUR)
                            .title("")
                            .categories(categories)
                            .build()
                    }
                }
            }
            // Routing trees come from the routing API and ignore includeSub.
            CategoryTreeType.ROUTING_TOUR_TREE -> {
                api.routing()
                    .loadTree(OoiType.TOUR)
                    .async { value = it }
            }
            CategoryTreeType.ROUTING_TRACK_TREE -> {
                api.routing()
                    .loadTree(OoiType.TRACK)
                    .async { value = it }
            }
            else -> {
                // categoryType is smart-cast to non-null here because of the null check above.
                val ooiType = categoryType.toOoiType()
                if (ooiType != null) {
                    api.category()
                        .loadTree(ooiType, includeSub)
                        .async { value = it }
                } else {
                    value = null
                }
            }
        }
    }
}
