/*
 * Turns a tap on a queried map feature into a drag-and-drop move of that object. handleMapClick
 * queries features at the tap point and starts an asynchronous snippet request. onFeatureQueried
 * then hides the original marker, lays an ImageView of the marker bitmap over the MapView and
 * installs a touch listener. The listener moves that image with the finger and reports positions
 * to the optional SnippetDragCallback. On release it writes the new location back through the map
 * actions and removes the image.
 */
package com.zendelix.showcase.map

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import app.extensions.toLatLng
import app.extensions.toApiLocation
import mymap.FeatureConverter
import mymap.FeatureQuerier

/**
 * Helps with handling feature clicks on the map, querying and optional dragging, which is handled by
 * this class
 */
class MapFeatureClickHandler(
    private val context: Context,
    private val mapboxMap: MapboxMap,
    private val mapView: MapView,
    private val mapInteraction: MapBoxFragment.MapInteraction,
    private val dragCallback: SnippetDragCallback?
) {

    /**
     * Optional hooks for the drag: acceptDrag can refuse to start it, onDragUpdate receives each
     * move and onDragEnd the final position. In both, from is the object's position before the
     * drag.
     */
    interface SnippetDragCallback {
        fun acceptDrag(ooi: OoiSnippet, tap: LatLng): Boolean
        fun onDragEnd(ooi: OoiSnippet, from: LatLng, to: LatLng)
        fun onDragUpdate(ooi: OoiSnippet, from: LatLng, to: LatLng)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun handleMapClick(featureQuerier: FeatureQuerier?, point: LatLng): Boolean =
        featureQuerier?.queryFeatures(mapboxMap, point, true, true)
            ?.takeIf { !it.isEmpty }
            ?.let {
                // The method returns true as soon as the query finds any features, before the
                // asynchronous request finishes. The drag starts only if the snippet, the
                // feature's image property and the matching style image are all present; otherwise
                // nothing happens.
                it.snippetRequest(context)
                    .async { queryResult ->
                        queryResult?.let { ooiSnippetWithProperties ->
                            ooiSnippetWithProperties.snippet?.let { snippet ->
                                val featureImage = ooiSnippetWithProperties.feature
                                    .takeIf { it.hasProperty(FEATURE_IMAGE_PROPERTY_KEY) }
                                    ?.getStringProperty(FEATURE_IMAGE_PROPERTY_KEY)
                                featureImage?.let { featureImageKey ->
                                    mapboxMap.style?.let { style ->
                                        style.getImage(featureImageKey)?.let { imageBitmap ->
                                            onFeatureQueried(snippet, snippet.point, imageBitmap)
                                        }
                                    }
                                }
                            }
                        }

                    }
                true
            } ?: false

    private fun onFeatureQueried(snippet: OoiSnippet, geopoint: ApiLocation, imageBitmap: Bitmap) {
        // A null callback or a true answer lets the drag go ahead; only an explicit false stops
        // it.
        if (dragCallback?.acceptDrag(snippet, geopoint.toLatLng()) == false) {
            return
        }

        val imageWidth = imageBitmap.width
        val imageHeight = imageBitmap.height

        val dragImageView = ImageView(context).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isForceDarkAllowed = false
            }

            setImageBitmap(imageBitmap)
        }

        // hide start image, to move over marker image, which will be used as drag image
        mapInteraction.perform(mapInteraction.mapActions().hideOoi(snippet))

        val pointF = mapboxMap.projection.toScreenLocation(geopoint.toLatLng())
        with(dragImageView) {
            pivotX = 0f
            pivotY = 0f
            // The bitmap is placed with its bottom-right corner on the object's screen point. For
            // example, a 40x60 image at point (200, 300) gets x=160 and y=240. The touch handling
            // adds the size back to recover that anchor.
            x = pointF.x - imageWidth
            y = pointF.y - imageHeight
            mapView.addView(this, FrameLayout.LayoutParams(imageBitmap.width, imageBitmap.height))
        }

        // While the drag lasts, this listener replaces the MapView's touch handling. It returns
        // true for every event, so the events are consumed rather than handled by the MapView
        // itself. It is removed on ACTION_UP.
        val onTouchListener = set@{ _: View, event: MotionEvent ->
            dragImageView.x = event.x - imageWidth
            dragImageView.y = event.y - imageHeight
            if (event.action == MotionEvent.ACTION_UP) {
                mapView.setOnTouchListener(null)
                // The drag image stays visible for 500 ms after release before it is removed from
                // the MapView.
                mapView.postDelayed({
                    mapView.removeView(dragImageView)
                }, 500)

                val newGeoPoint: LatLng = mapboxMap.projection
                    .fromScreenLocation(
                        PointF(
                            dragImageView.x + imageWidth,
                            dragImageView.y + imageHeight
                        )
                    )

                val newOoiSnippet = snippet.newBuilder()
                    .point(newGeoPoint.toApiLocation())
                    .build()

                // If the rebuilt snippet is invalid, no map update is made and onDragEnd is not
                // called, although the drag image is still removed.
                if (newOoiSnippet.isValid) {
                    // Objects of type OTHER get a newly built feature passed along with the
                    // update; other types are updated from the snippet alone.
                    if (snippet.type == OoiType.OTHER) {
                        val feature = FeatureConverter.createOoiSnippetFeatureType(context, null, newOoiSnippet)
                        mapInteraction.perform(mapInteraction.mapActions().updateOoiWithFeature(newOoiSnippet, feature))
                    } else {
                        mapInteraction.perform(mapInteraction.mapActions().updateOoi(newOoiSnippet))
                    }

                    dragCallback?.onDragEnd(snippet, geopoint.toLatLng(), newGeoPoint)
                }
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val newGeoPoint: LatLng = mapboxMap.projection
                    .fromScreenLocation(
                        PointF(
                            dragImageView.x + imageWidth,
                            dragImageView.y + imageHeight
                        )
                    )
                dragCallback?.onDragUpdate(
                    snippet,
                    geopoint.toLatLng(),
                    newGeoPoint
                )
            }
            true
        }
        mapView.setOnTouchListener(onTouchListener)
    }

    companion object {
        /**
         * Feature property whose string value names the style image used as the drag image.
         */
        const val FEATURE_IMAGE_PROPERTY_KEY = "marker-symbol"
    }

}
