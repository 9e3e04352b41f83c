package com.zendelix.showcase.modules

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.EditOoiViewModel
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.Texts
import app.viewmodel.PoiViewModel
import com.zendelix.sdk.objects.ooi.verbose.Poi
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/**
 * Edit screen for a POI over PoiViewModel: its title (from the base) and description, in the plain
 * title-and-text form. A POI without a point (a new one) opens the point picker once by itself, as
 * the gastronomy editor does; the picked point becomes the POI's.
 */
class EditPoiModuleFragment : TextEditModuleFragment<Poi, Poi.Builder>(), GeometryPickerFragment.GeometryPickedListener {

    private var forwardToGeometryPicker = true

    override fun createViewModel(): EditOoiViewModel<Poi, Poi.Builder> =
        ViewModelProvider(this).get(PoiViewModel::class.java)

    override fun setTexts(builder: Poi.Builder, texts: Texts) {
        builder.texts(texts)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        forwardToGeometryPicker = savedInstanceState?.getBoolean(KEY_FORWARD_TO_GEOMETRY_PICKER) ?: true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_FORWARD_TO_GEOMETRY_PICKER, forwardToGeometryPicker)
        super.onSaveInstanceState(outState)
    }

    override fun onDataChanged(data: Poi?) {
        super.onDataChanged(data)
        if (data != null && data.point == null && forwardToGeometryPicker) {
            forwardToGeometryPicker = false
            openGeometryPicker()
        }
    }

    override fun openGeometryPicker() {
        val poi = editViewModel().ooiData.value ?: return
        navigator.openFragment(GeometryPickerFragment.newInstance(GeometryPickerFragment.PickerType.POINT, poi.point)
            .also { it.setTargetFragment(this, 0) }, null)
    }

    override fun onGeometryPicked(picker: GeometryPickerFragment, geometry: GeoJson) {
        editViewModel().bindForm { builder, _ -> builder.point(geometry.point) }
    }

    companion object {
        private const val KEY_FORWARD_TO_GEOMETRY_PICKER = "forward_to_geometry_picker"

        /** The editor of a POI [poiId], or of a new one when it is null. */
        @JvmStatic
        fun newInstance(poiId: String?): EditPoiModuleFragment = EditPoiModuleFragment().apply {
            arguments = Bundle().apply {
                putInt("module_title_id", if (poiId == null) R.string.poi_create else R.string.poi)
                poiId?.let { putString(ARG_OOI_ID, it) }
            }
        }
    }
}
