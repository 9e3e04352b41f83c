/*
 * Filter bar of chips for tour-related groups (waypoints, rest stops, tips and recommendations),
 * backed by the recommendedData of the shared MapContentLiveData. Construction inflates the chips,
 * selects all categories, styles every chip as selected and registers this view as the relations
 * listener. After that, updateForOoi either selects a tour and shows the bar, or clears the
 * selection and hides it. Chip clicks toggle a category and take their style from the returned
 * flag. onRelationsLoaded hides chips, and the whole bar, for groups that were requested but came
 * back empty, and detaching unregisters the listener.
 */
package com.zendelix.showcase.framework.views

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView

import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication

import de.alpstein.alpregio.HochschwarzwaldAndroid.R as AppR

import utils.AppSettings

import qd.OoiDetailedGroup

import app.detail.MapContentLiveData

import app.extensions.findActivity

import tf.IdListMapper

class RecommendedFilterBarView(context: Context, attrs: AttributeSet) : HorizontalScrollView(context, attrs), IdListMapper {

    /* Private */

    private lateinit var recommendedLiveData: MapContentLiveData.ToursLiveData
    /**
     * Nullable because findViewById may not find the id in the inflated layout; each use goes
     * through ?. or the null check in setChipStyle.
     */
    private var showAllChip: ChipView? = null
    private var waypointsChip: ChipView? = null
    private var restStopsChip: ChipView? = null
    private var tipsChip: ChipView? = null
    private var recommendationsChip: ChipView? = null

    /**
     * False when no feature set is available; read once at construction.
     */
    private var recommendationsEnabled: Boolean = OAApplication.getFeatureSet(context)?.isRecommendationsEnabled() ?: false

    init {
        initViews(context, attrs)
    }

    /* Private */

    private fun onShowAllClicked(view: View) {
        // Marks every chip selected, minus recommendations when disabled, as at the start.
        recommendedLiveData.selectAllCategories()
        // removeCategory runs after selectAllCategories so recommendations stay excluded; load()
        // is called only in this branch.
        if (!recommendationsEnabled) {
            recommendedLiveData.removeCategory(OoiDetailedGroup.GroupKind.RECOMMENDATIONS)
            recommendedLiveData.load()
        }

        setChipStyle(showAllChip, true)
        setChipStyle(waypointsChip, true)
        setChipStyle(restStopsChip, true)
        setChipStyle(tipsChip, true)
        setChipStyle(recommendationsChip, true)
    }

    private fun onWaypointsClicked(view: View) {
        // Any single-category toggle unselects the show-all chip, even if every category ends up
        // selected.
        setChipStyle(showAllChip, false)

        // toggleCategory returns the category's new state, which is used to style the clicked
        // chip.
        val selected = recommendedLiveData.toggleCategory(OoiDetailedGroup.GroupKind.WAYPOINTS)
        setChipStyle(view as? ChipView, selected)
    }

    private fun onRestStopsClicked(view: View) {
        setChipStyle(showAllChip, false)

        val selected = recommendedLiveData.toggleCategory(OoiDetailedGroup.GroupKind.REST_STOPS)
        setChipStyle(view as? ChipView, selected)
    }

    private fun onTipsClicked(view: View) {
        setChipStyle(showAllChip, false)

        val selected = recommendedLiveData.toggleCategory(OoiDetailedGroup.GroupKind.TIPS)
        setChipStyle(view as? ChipView, selected)
    }

    private fun onRecommendationsClicked(view: View) {
        setChipStyle(showAllChip, false)

        val selected = recommendedLiveData.toggleCategory(OoiDetailedGroup.GroupKind.RECOMMENDATIONS)
        setChipStyle(view as? ChipView, selected)
    }

    private fun setVisible(visible: Boolean) {
        val prevVisibility = visibility

        visibility = when (visible) {
            true -> View.VISIBLE
            false -> View.GONE
        }

        // MainActivity is asked to update only when the visibility actually changes, not on every
        // call.
        if (prevVisibility != visibility) {
            this.findActivity()?.let { activity ->
                if (activity is MainActivity) {
                    activity.update()
                }
            }
        }
    }

    override fun onRelationsLoaded(relations: List<String>, requestedRelations: List<OoiDetailedGroup.GroupKind>) {
        // A chip shows if its relation key came back, hides if its group was requested with no
        // result, and otherwise stays visible. For example, with relations empty and WAYPOINTS
        // requested, the waypoints chip is GONE.
        waypointsChip?.visibility = when {
            relations.contains("relatedPois") -> View.VISIBLE
            requestedRelations.contains(OoiDetailedGroup.GroupKind.WAYPOINTS) -> View.GONE
            else -> View.VISIBLE
        }

        tipsChip?.visibility = when {
            relations.contains("isRecommendation") -> View.VISIBLE
            requestedRelations.contains(OoiDetailedGroup.GroupKind.TIPS) -> View.GONE
            else -> View.VISIBLE
        }

        restStopsChip?.visibility = when {
            relations.contains("isRestStop") -> View.VISIBLE
            requestedRelations.contains(OoiDetailedGroup.GroupKind.REST_STOPS) -> View.GONE
            else -> View.VISIBLE
        }

        recommendationsChip?.visibility = when {
            // The feature flag wins over any loaded relation.
            !recommendationsEnabled -> View.GONE
            relations.contains("classifiedPois") -> View.VISIBLE
            requestedRelations.contains(OoiDetailedGroup.GroupKind.RECOMMENDATIONS) -> View.GONE
            else -> View.VISIBLE
        }

        // Built from all GroupKind values so the check below covers every kind, minus
        // RECOMMENDATIONS when the feature is off.
        val allRelevantGroupKinds = OoiDetailedGroup.GroupKind.values().toMutableList() // Use a list that we can modify
        if (!recommendationsEnabled){
            allRelevantGroupKinds.remove(OoiDetailedGroup.GroupKind.RECOMMENDATIONS)
        }

        // The bar hides only when nothing came back and every relevant kind was asked for; a kind
        // not yet requested keeps it visible.
        if (relations.isEmpty() && requestedRelations.containsAll(allRelevantGroupKinds)) {
            setVisible(false)
        }
    }

    /* Public */

    fun setChipStyle(chipView: ChipView?, isSelected: Boolean) {
        chipView ?: return

        // The pair is (text color, background color). Light mode selected gives white on gray_27,
        // and dark mode swaps this to gray_27 on white. Unselected swaps again, so dark mode
        // unselected is white on gray_27.
        var foreground: Pair<Int, Int> = Pair(R.color.oa_white, AppR.color.oa_gray_27)
        if (AppSettings.isDarkMode(context)) {
            foreground = foreground.second to foreground.first
        }

        if (!isSelected) {
            foreground = foreground.second to foreground.first
        }

        chipView.setTextColorRes(foreground.first)
        chipView.setColorRes(foreground.second)
    }

    fun updateForOoi(detailed: OoiDetailed) {
        // Tours select their id and show the bar; any other type clears the selection and hides
        // it.
        when (detailed.getType()) {
            OoiType.TOUR -> {
                recommendedLiveData.selectTour(detailed.getId())

                setVisible(true)
            }

            else -> {
                recommendedLiveData.clearSelection()
                setVisible(false)
            }
        }
    }

    /* Init Views */

    private fun initViews(context: Context, attrs: AttributeSet?) {
        inflate(context, AppR.layout.view_recommended_filter_bar, this)

        // Fetched with the application context, so the category state lives outside this view.
        val liveData = MapContentLiveData.getInstance(context.applicationContext as Application)
        recommendedLiveData = liveData.recommendedData

        showAllChip = findViewById(AppR.id.show_all_chip)
        waypointsChip = findViewById(AppR.id.waypoints_chip)
        restStopsChip = findViewById(AppR.id.rest_stops_chip)
        tipsChip = findViewById(AppR.id.tips_chip)
        recommendationsChip = findViewById(AppR.id.recommendations_chip)

        // Same start state as onShowAllClicked, except that the recommendations chip is also
        // hidden here and load() is not called.
        recommendedLiveData.selectAllCategories()
        if (!recommendationsEnabled) {
            recommendedLiveData.removeCategory(OoiDetailedGroup.GroupKind.RECOMMENDATIONS)
            recommendationsChip?.visibility = View.GONE
        }

        setChipStyle(showAllChip, isSelected = true)
        setChipStyle(waypointsChip, isSelected = true)
        setChipStyle(restStopsChip, isSelected = true)
        setChipStyle(tipsChip, isSelected = true)
        setChipStyle(recommendationsChip, isSelected = true)

        showAllChip?.setOnClickListener(
            View.OnClickListener { onShowAllClicked(it) }
        )

        waypointsChip?.setOnClickListener(
            View.OnClickListener { onWaypointsClicked(it) }
        )

        restStopsChip?.setOnClickListener(
            View.OnClickListener { onRestStopsClicked(it) }
        )

        tipsChip?.setOnClickListener(
            View.OnClickListener { onTipsClicked(it) }
        )

        recommendationsChip?.setOnClickListener(
            View.OnClickListener { onRecommendationsClicked(it) }
        )

        // Registered last, after the chips are assigned, because onRelationsLoaded sets their
        // visibility.
        recommendedLiveData.setRelationsListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops relation callbacks from reaching this detached view and resets the tour selection.
        recommendedLiveData.setRelationsListener(null)
        recommendedLiveData.clearSelection()
    }
}
