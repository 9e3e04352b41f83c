package com.zendelix.showcase.modules

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.EditOoiViewModel
import com.zendelix.sdk.objects.ooi.Texts
import app.viewmodel.PoiViewModel
import com.zendelix.sdk.objects.ooi.verbose.Poi
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/** Edit screen for a POI over PoiViewModel: its title (from the base) and description, in the plain title-and-text form. */
class EditPoiModuleFragment : TextEditModuleFragment<Poi, Poi.Builder>() {

    override fun createViewModel(): EditOoiViewModel<Poi, Poi.Builder> =
        ViewModelProvider(this).get(PoiViewModel::class.java)

    override fun setTexts(builder: Poi.Builder, texts: Texts) {
        builder.texts(texts)
    }

    companion object {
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
