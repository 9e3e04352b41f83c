package com.zendelix.showcase.modules

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.EditOoiViewModel
import com.zendelix.sdk.objects.ooi.Texts
import app.viewmodel.FacilityViewModel
import com.zendelix.sdk.objects.ooi.verbose.Facility
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/** Edit screen for a facility over FacilityViewModel: its title (from the base) and description, in the plain title-and-text form. */
class EditFacilityModuleFragment : TextEditModuleFragment<Facility, Facility.Builder>() {

    override fun createViewModel(): EditOoiViewModel<Facility, Facility.Builder> =
        ViewModelProvider(this).get(FacilityViewModel::class.java)

    override fun setTexts(builder: Facility.Builder, texts: Texts) {
        builder.texts(texts)
    }

    companion object {
        /** The editor of a facility [facilityId], or of a new one when it is null. */
        @JvmStatic
        fun newInstance(facilityId: String?): EditFacilityModuleFragment = EditFacilityModuleFragment().apply {
            arguments = Bundle().apply {
                putInt("module_title_id", if (facilityId == null) R.string.menu_create_facility else R.string.details)
                facilityId?.let { putString(ARG_OOI_ID, it) }
            }
        }
    }
}
