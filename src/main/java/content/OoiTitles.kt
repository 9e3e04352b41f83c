package content

import android.content.Context
import androidx.annotation.StringRes
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/** The titles that a content's screens show: its own title, or the name of its kind. */
object OoiTitles {

    /** The content's title for the toolbar; null without a content or title. */
    @JvmStatic
    fun getToolbarTitle(context: Context?, ooi: OoiSnippet?): String? = ooi?.title?.takeIf { it.isNotBlank() }

    /** The title given with a content that is still loading ([id]). */
    @JvmStatic
    fun getToolbarTitle(context: Context?, id: String, title: String?): String? = title?.takeIf { it.isNotBlank() }

    /** The name of the content's kind, e.g. "Tour"; "Details" for an unknown kind. */
    @JvmStatic
    @StringRes
    fun getTypeTitleRes(ooi: OoiSnippet?): Int = getTypeTitleRes(ooi?.type)

    /** The name of the kind [type]; "Details" for an unknown kind. */
    @JvmStatic
    @StringRes
    fun getTypeTitleRes(type: OoiType?): Int = when (type) {
        OoiType.TOUR -> R.string.ooi_type_title_tour
        OoiType.TRACK -> R.string.ooi_type_title_track
        OoiType.POI -> R.string.ooi_type_title_poi
        OoiType.HUT -> R.string.ooi_type_title_hut
        OoiType.LODGING -> R.string.ooi_type_title_lodging
        OoiType.GASTRONOMY -> R.string.ooi_type_title_gastronomy
        OoiType.SKIRESORT -> R.string.ooi_type_title_skiresort
        OoiType.REGION -> R.string.ooi_type_title_region
        OoiType.BASKET -> R.string.ooi_type_title_basket
        OoiType.CHALLENGE -> R.string.ooi_type_title_challenge
        OoiType.COMMENT -> R.string.ooi_type_title_comment
        OoiType.CONDITION -> R.string.ooi_type_title_condition
        OoiType.TASK -> R.string.ooi_type_title_task
        OoiType.FACILITY -> R.string.ooi_type_title_facility
        OoiType.EVENT -> R.string.ooi_type_title_event
        OoiType.STORY -> R.string.ooi_type_title_story
        OoiType.IMAGE -> R.string.ooi_type_title_image
        OoiType.USER -> R.string.ooi_type_title_user
        OoiType.ORGANIZATION -> R.string.ooi_type_title_organization
        OoiType.SOCIAL_GROUP -> R.string.ooi_type_title_social_group
        OoiType.TEAM_ACTIVITY -> R.string.ooi_type_title_team_activity
        OoiType.WEBCAM -> R.string.ooi_type_title_webcam
        OoiType.DOCUMENT -> R.string.ooi_type_title_document
        OoiType.GUIDE -> R.string.ooi_type_title_guide
        OoiType.LITERATURE -> R.string.ooi_type_title_literature
        OoiType.OFFER -> R.string.ooi_type_title_offer
        OoiType.KNOWLEDGE_PAGE -> R.string.ooi_type_title_knowledge_page
        OoiType.LANDING_PAGE -> R.string.ooi_type_title_landing_page
        OoiType.CUSTOM_PAGE -> R.string.ooi_type_title_custom_page
        OoiType.ACCESSIBILITY_REPORT -> R.string.ooi_type_title_accessibility_report
        OoiType.AVALANCHE_REPORT -> R.string.ooi_type_title_avalanche_report
        OoiType.MOUNTAIN_LIFT -> R.string.ooi_type_title_mountain_lift
        OoiType.CROSS_COUNTRY_SKI_RUN -> R.string.ooi_type_title_cross_country_ski_run
        OoiType.SKI_RUN -> R.string.ooi_type_title_ski_run
        OoiType.SLEDGING_TRACK -> R.string.ooi_type_title_sledging_track
        OoiType.SNOW_SHOEING_TRACK -> R.string.ooi_type_title_snow_shoeing_track
        OoiType.WINTER_HIKING_TRACK -> R.string.ooi_type_title_winter_hiking_track
        else -> R.string.details
    }
}
