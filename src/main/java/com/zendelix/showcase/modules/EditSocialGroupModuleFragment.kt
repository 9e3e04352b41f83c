/*
 * Supplies the two hooks of the text-editing base for a social group: the fragment-scoped view
 * model that holds the group, and the step that writes edited texts into the group's builder.
 * newInstance always needs an existing group's id.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.EditOoiViewModel
import com.zendelix.sdk.objects.ooi.Texts
import app.viewmodel.SocialGroupViewModel
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import com.zendelix.navigation.R as NavigationR

/** Edit screen for a social group over SocialGroupViewModel: its title (from the base) and description. */
class EditSocialGroupModuleFragment : TextEditModuleFragment<SocialGroup, SocialGroup.Builder>() {

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so it survives configuration
     * changes but is not shared with other screens.
     */
    override fun createViewModel(): EditOoiViewModel<SocialGroup, SocialGroup.Builder> =
        ViewModelProvider(this).get(SocialGroupViewModel::class.java)

    /**
     * The edited Texts go into the builder as one object, through its texts setter.
     */
    override fun setTexts(builder: SocialGroup.Builder, texts: Texts) {
        builder.texts(texts)
    }

    companion object {
        /** The editor of the social group [groupId]. */
        @JvmStatic
        fun newInstance(groupId: String): EditSocialGroupModuleFragment = EditSocialGroupModuleFragment().apply {
            arguments = Bundle().apply {
                // Unlike the facility and POI editors, there is no create mode: an id is required
                // and the title is always the social groups label from the navigation module's
                // resources.
                putInt("module_title_id", NavigationR.string.community_socialGroups)
                putString(ARG_OOI_ID, groupId)
            }
        }
    }
}
