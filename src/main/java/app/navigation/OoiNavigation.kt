package app.navigation

import androidx.fragment.app.Fragment
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import dialogs.AlertDialogBuilder

/**
 * Opens the app's screens for a fragment through its host's navigation
 * ([BaseFragment.FragmentActionHandler]).
 */
object OoiNavigation {

    /** The help and knowledge pages that the app explains its features with. */
    enum class HelpPage {
        AUDIOGUIDE,
        BUDDYBEACON_VIEW,
        CHALLENGES,
        CHALLENGES_DISQUALIFIED_TRACKS,
        CONTENT_IMAGE_RIGHTS,
        COORDINATES,
        CREATE_LIST,
        EXPLORERS_CHOICE,
        FLIGHT_3D,
        FLIGHT_3D_VIDEOS,
        MANUAL,
        MY_MAP,
        NAVIGATION_TUTORIAL_PAGE_3,
        PLANS,
        ROUTE_PLANNER,
        ROUTING_OPTIONS,
        SAVE_OFFLINE,
        SKYLINE,
        SKYLINE_OFFLINE,
        VERIFIED_PARTNER,
        WIZARD_MAPS,
        WIZARD_PAGE2,
        WIZARD_PAGE3,
        WIZARD_PAGE5,
    }

    /** Tells that adding images needs a signed-in user, in a dialog shown under [tag]. */
    @JvmStatic
    fun showPermissionInfo(fragment: Fragment, tag: String?) {
        val dialog = AlertDialogBuilder.builder()
            .message(fragment.getString(R.string.permission_info_login))
            .positiveButton(fragment.getString(R.string.ok))
            .build()
        BaseFragment.showIn(fragment, dialog, tag)
    }

    /** Opens the full list that a list widget of [fragment] shows a part of. */
    @JvmStatic
    fun openList(fragment: BaseFragment, list: AppFragment) {
        fragment.navigator.openFragment(list, null)
    }
}
