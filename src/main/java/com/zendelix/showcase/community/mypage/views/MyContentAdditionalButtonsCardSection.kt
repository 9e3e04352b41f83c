/*
 * Shows a "my content" card section whose buttons open the user's tours, plans, tracks, POIs,
 * facility locations, conditions, images and downloads. Unlike a one-time build, bind clears and
 * rebuilds every button on each call, so the optional buttons follow the current user and
 * configuration. Once a complete sync has been recorded, each button also fetches a count and
 * hands it to TextBinder together with the button. Clicks log a screen name and forward a
 * MenuAction to the listener from attachListener.
 */
package com.zendelix.showcase.community.mypage.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.detail.OfflineMapsLiveData
import extensions.MembershipChecks
import app.extensions.TextBinder
import app.menu.CardSection
import app.menu.CardSectionListener
import app.menu.MenuAction
import app.cards.CardSectionView
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.AnalyticsFacade
import dimensions.DimensionUtils
import dialogs.ActionDialogs
import paywall.PaywallAvailability
import formatting.OoiFormatter

class MyContentAdditionalButtonsCardSection
@JvmOverloads
constructor(context: Context, attrs: AttributeSet?) :
    CardSectionView(context, attrs), CardSection {
    // Looked up when a button is clicked, not when it is built, so attachListener may be called
    // before or after bind.
    private var listener: CardSectionListener? = null

    init {
        // Stays hidden until bind receives a non-null user.
        visibility = View.GONE
        header.text = context.getString(R.string.community_myContents)
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        currentUser: User?,
        syncStatus: SyncStatus
    ) {
        if (currentUser == null) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        // Rebuilding instead of reusing keeps the conditional buttons and counts current. Without
        // the clear, each bind would append a duplicate set.
        if (additionalButtonsView.childCount > 0) {
            additionalButtonsView.removeAllViews()
        }

        // Counts are only loaded once a complete sync has happened
        val noSyncYet = syncStatus.lastCompleteSyncTimestamp == null

        // One lookup shared by most of the count requests below.
        val repositoryManager = RepositoryManager.instance(context)

        additionalButtonsView.addButton(R.string.myTours, R.drawable.ic_tour_uni_24dp).apply {
            setOnClickListener {
                AnalyticsFacade.trackScreen("routes")
                listener?.performAction(MenuAction.OPEN_ROUTES)
            }
            // Leaves only the apply lambda, so the button and its click handler still exist.
            // Before the first complete sync, just the count is skipped.
            if (noSyncYet) return@apply
            // The callback runs later with the loaded count and binds it to this button, which is
            // captured as the apply receiver.
            repositoryManager.tours.getTourCountRequest().async {
                TextBinder.bind(this, it)
            }
        }

        additionalButtonsView.addButton(R.string.myPlans, R.drawable.ic_midalor_24dp).apply {
            setOnClickListener {
                AnalyticsFacade.trackScreen("plans")
                listener?.performAction(MenuAction.OPEN_PLANS)
            }
            if (noSyncYet) return@apply
            repositoryManager.tours.getPlanCountRequest().async {
                TextBinder.bind(this, it)
            }
        }

        additionalButtonsView.addButton(R.string.community_myTracks, R.drawable.ic_menu_record_selected_24dp).apply {
            setOnClickListener {
                AnalyticsFacade.trackScreen("tracks")
                listener?.performAction(MenuAction.OPEN_TRACKS)
            }
            if (noSyncYet) return@apply
            repositoryManager.tracks.getCountRequest().async {
                TextBinder.bind(this, it)
            }
        }

        additionalButtonsView.addButton(R.string.community_myPois, R.drawable.ic_marker_alt_24dp).apply {
            setOnClickListener {
                AnalyticsFacade.trackScreen("pois")
                listener?.performAction(MenuAction.OPEN_POIS)
            }
            if (noSyncYet) return@apply
            repositoryManager.pois.getCountRequest().async {
                TextBinder.bind(this, it)
            }
        }

        // Facility locations appear only when the dms__enabled flag is on and the user's FACILITY
        // permissions from MembershipChecks include CREATE_OF. If either check fails, the list has
        // no such button.
        if (context.resources.getBoolean(R.bool.dms__enabled) && MembershipChecks.getPermissions(currentUser, OoiType.FACILITY).contains(Permission.CREATE_OF)) {
            additionalButtonsView.addButton(R.string.facilityLocations, R.drawable.ic_guidepost_24dp).apply {
                setOnClickListener {
                    AnalyticsFacade.trackScreen("facilities")
                    listener?.performAction(MenuAction.OPEN_FACILITY_LOCATIONS)
                }
                if (noSyncYet) return@apply
                RepositoryManager.instance(context).facilities.getCountRequest().async {
                    TextBinder.bind(this, it)
                }
            }
        }

        additionalButtonsView.addButton(R.string.currentConditions, R.drawable.ic_current_condition_24dp).apply {
            setOnClickListener {
                AnalyticsFacade.trackScreen("conditions")
                listener?.performAction(MenuAction.OPEN_CONDITIONS)
            }
            if (noSyncYet) return@apply
            repositoryManager.conditions.getCountRequest().async {
                TextBinder.bind(this, it)
            }
        }

        additionalButtonsView.addButton(R.string.community_myImages, R.drawable.ic_image_24dp).apply {
            setOnClickListener {
                AnalyticsFacade.trackScreen("images")
                listener?.performAction(MenuAction.OPEN_IMAGES)
            }
            if (noSyncYet) return@apply
            repositoryManager.images.getCountRequest().async {
                TextBinder.bind(this, it)
            }
        }

        // Any one of three conditions shows downloads: the paywall is available, the user is
        // premium, or both destination_app__enabled and offline__enabled are on. For example, no
        // paywall, a non-premium user, and the destination app on but offline off leaves the
        // button out.
        if (PaywallAvailability.isAvailable(context) ||
            ActionDialogs.isPremium(currentUser) ||
            (context.resources.getBoolean(R.bool.destination_app__enabled) && context.resources.getBoolean(R.bool.offline__enabled))
        ) {
            additionalButtonsView.addButton(R.string.my_downloads, R.drawable.ic_download_24dp).apply {
                setOnClickListener {
                    AnalyticsFacade.trackScreen("offline_content")
                    listener?.performAction(MenuAction.OPEN_DOWNLOADS)
                }
                if (noSyncYet) return@apply
                // Unlike the other buttons, this count comes from OfflineMapsLiveData directly
                // rather than from an async repository request, yet it is still gated on a
                // completed sync.
                TextBinder.bind(this, OfflineMapsLiveData.countMaps(context))
            }
        }

        additionalButtonsView.setDivider(
            R.color.oa_gray_divider,
            R.color.oa_white,
            DimensionUtils.dpToPx(context, 16.0f)
        )
    }

    override fun bindForYou(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, forYouAnswer: ForYouAnswer?) {
        //Intentional override
    }

    // Only stores the reference; click handlers built earlier read this field when they are
    // invoked.
    override fun attachListener(listener: CardSectionListener?) {
        this.listener = listener
    }
}
