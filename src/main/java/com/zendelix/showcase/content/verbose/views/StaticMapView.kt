/*
 * Shows a static map image for a detailed object, starting hidden until bind decides whether the
 * object qualifies. bind rejects objects without a point, unsynced content and three excluded
 * types. For POI-like types, it stores an aspect ratio that onMeasure turns into a fixed height.
 * It then loads the image through the PrimaryImageView base under an id chosen by type, and
 * attaches a click handler that sends OPEN_MAP to the listener. bindStaticMap is a second entry
 * point that needs only a location and an id.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction
import app.comments.ui.ProfileImageCollector
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.verbose.Guide
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.content.PrimaryImageView
import details.OoiDetailedView
import bindings.StaticMapBinder
import formatting.OoiFormatter
import kotlin.math.roundToInt

class StaticMapView : PrimaryImageView, OoiDetailedView, StaticMapBinder {

    companion object {
        /**
         * JvmStatic makes this a real static method, callable from Java code. It does nothing when
         * no listener has been set.
         */
        @JvmStatic
        fun onMapClicked(mapView: StaticMapView, v: View) {
            mapView.listener?.onVerboseAction(OoiAction.OPEN_MAP)
        }
    }

    private var listener: ChallengeActionListener? = null
    /**
     * While this is null, onMeasure leaves the height to the layout. Once a POI-like type has been
     * bound, the ratio stays set for later binds of the same view.
     */
    private var aspectRatio: Double? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {

        setShowImageCount(false)
        setShowCopyright(false)

        visibility = View.GONE
    }

    /**
     * The height is computed from the width in the measure spec and written into the layout
     * params, not passed to setMeasuredDimension. With the 480/1152 ratio, a spec width of 1080
     * gives round(450.0) = 450.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        aspectRatio?.let {

            val width = MeasureSpec.getSize(widthMeasureSpec)
            val height = (width * it).roundToInt()

            layoutParams.height = height
        }
    }

    override fun setActionListener(listener: ChallengeActionListener) {
        this.listener = listener
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {

        // Only bind a map for OOIs with a geometry
        if (detailed.point == null) {
            visibility = View.GONE
            return
        }

        if (RepositoryManager.instance(context).utils().isUnsyncedContent(detailed)) {
            // Don't load a static map for unsynced content
            visibility = View.GONE
            return
        }

        if (detailed.type == OoiType.ACCESSIBILITY_REPORT ||
            detailed.type == OoiType.TEAM_ACTIVITY ||
            detailed.type == OoiType.CHALLENGE
        ) {

            visibility = View.GONE
            return
        }

        // For example, a width of 1152 px gives a height of 480 px.
        if (detailed.type in arrayOf(OoiType.POI, OoiType.GASTRONOMY, OoiType.LODGING, OoiType.HUT)) {

            // Height is 5/12 of the width
            aspectRatio = 480 / 1152.0
        }

        visibility = View.VISIBLE

        // This value is passed to the image loader and is null when meta or its timestamp is
        // missing.
        val timestamp = detailed.meta?.timestamp?.changedByClientAt

        // Challenges and guides are imaged under their region's id, and every other type under its
        // own id.
        val regionId = when (detailed.type) {
            OoiType.CHALLENGE -> {

                (detailed as Challenge).primaryRegion.id
            }
            OoiType.GUIDE -> (detailed as Guide).guideRegion.id
            else -> detailed.id
        }

        // The collected profile images are passed to the base class together with the map image.
        val profileImagesWithMore = ProfileImageCollector
            .collectImages(detailed)

        bindImagesWithoutIcon(glideRequests, regionId, timestamp, null, profileImagesWithMore)

        // The click handler is set or cleared on every bind, so a reused view does not keep the
        // handler from a previously bound object.
        if (OoiAction.OPEN_MAP.isAvailableFor(context, detailed)) {
            setOnClickListener { onMapClicked(this, it) }
        } else {
            setOnClickListener(null)
        }
    }

    /**
     * Only checks whether location is null. type, secondaryId and the location's value are not
     * used, and the aspect ratio and click handler are left as they were.
     */
    override fun bindStaticMap(glideRequests: GlideRequests,
                               ooiId: String,
                               changedByClientAt: String?,
                               type: OoiType,
                               secondaryId: String?,
                               location: ApiLocation?) {

        if (location == null) {

            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE

        updateImage(glideRequests, ooiId, changedByClientAt, null)
    }
}
