/*
 * A dialog fragment that shows a paywall as a paged carousel of panels, with up to two purchase
 * buttons and a footer of terms and links in a bottom sheet. onCreate reads offer filter ids and
 * the startup flag from the arguments into the view models. onCreateView binds the views and shows
 * the loading state. The live data observer in onActivityCreated then calls showCarousel, which
 * fills the pager, runs loadFooter to price the buttons through SubscriptionRenewals SKU lookups,
 * and may start timed auto paging. Page scrolls resize the sheet and fade the page dots; a button
 * click loads the user and routes through startPurchase to a purchase, an in-app upgrade or an
 * informational dialog.
 */
package de

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.zendelix.navigation.R as NavigationR
import com.zendelix.sdk.objects.Carousel
import com.zendelix.sdk.objects.CarouselButton
import com.zendelix.sdk.objects.CarouselFooter
import com.zendelix.sdk.objects.CarouselFooterLinks
import com.zendelix.sdk.objects.ooi.Subscription
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.ConnectivityUtils
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.skyline.R as SkylineR

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf

import app.extensions.isFragmentUsable
import app.navigation.OoiNavigation
import app.viewmodel.CarouselViewModel
import ud.ContentId
import ud.PayedContentType
import billing.SubscriptionRenewals
import billing.SubscriptionRenewals.Status
import text.LocalizedText
import utils.AppSettings
import dimensions.DimensionUtils
import androidx.core.content.ContextCompat
import dialogs.ActionDialogs
import dialogs.AlertDialogBuilder
import qf.BaseDialogFragment
import androidx.core.view.ViewCompat

/**
 * Presents the paywall in a carousel, displayed as dialog fragment.
 */
class PaywallCarouselDialogFragment : BaseDialogFragment(), ViewPager.OnPageChangeListener, AlertDialogBuilder.DialogListener {

    private var waitingStateLayout: LinearLayout? = null
    private var loadingView: LoadingStateView? = null
    private var bottomSheetLayout: LinearLayout? = null
    /**
     * Obtained from bottomSheetLayout in onCreateView; updateSheetOffset sets its peek height and
     * resetAndReload collapses it.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    private lateinit var viewModel: CarouselViewModel
    private lateinit var billingViewModel: SubscriptionRenewals

    /**
     * The running fade of the page dots, kept so the next scroll step can cancel it before
     * starting another.
     */
    private var linkAnimator: Animator? = null
    /**
     * Requested dot visibility: 0 before any scroll, -1 once a fade-out was requested, 1 once the
     * dots should be shown; onPageScrolled uses it to skip repeated requests.
     */
    private var linkVisibilityState = 0

    /**
     * Measured height of the highlighted button in pixels, stays -1 until observeSheetLayout has
     * measured it; calculateSheetPeekHeight uses it as the button row height.
     */
    private var bottomSheetHeight: Int = -1

    /**
     * The auto paging coroutine; it is cancelled by a touch, by a restart of the animation and in
     * onDestroy.
     */
    private var animationJob: Job? = null

    /**
     * When true, loadFooter keeps the no-offers link hidden.
     */
    private var onAppStartup: Boolean = false

    /**
     * Main-looper handler created in onCreate for the delayed dot repositioning; its pending
     * callbacks are cleared in onDestroy.
     */
    private lateinit var handler: Handler

    private var touchInterceptView: View? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: CarouselPagerAdapter? = null
    private var tabDots: TabLayout? = null
    private var highlightedButton: StandardButton? = null
    private var secondaryButton: StandardButton? = null
    private var compareLink: TextView? = null
    private var noOffersLink: TextView? = null
    private var footerTitle: TextView? = null
    private var footerDesc: TextView? = null
    private var footerLinksContainer: LinearLayout? = null
    private var toolbar: Toolbar? = null

    /**
     * Returning false leaves the touch unconsumed, so it still reaches the pager underneath; the
     * only effect is stopping auto paging.
     */
    private fun cancelJobOnTouch(v: View, event: MotionEvent): Boolean {
        if (animationJob != null && animationJob!!.isActive) animationJob!!.cancel()
        return false
    }

    /**
     * Wired to the loading view's reload callback; the refreshed carousel arrives through the live
     * data observer registered in onActivityCreated.
     */
    fun onReloadClicked(view: View) {
        setLoading(true)
        viewModel.refreshCarousel()
    }

    fun onCompareLinkClicked(view: View) {
        // Jumps to the last page with animation, e.g. a count of 5 selects item 4; without an
        // adapter nothing happens.
        val count = pagerAdapter?.count ?: return
        viewPager?.setCurrentItem(count - 1, true)
    }

    override fun onDialogResult(builder: AlertDialogBuilder, which: Int) {
        // Only the login prompts built by showLoginDialog carry this tag; every other dialog this
        // fragment shows uses another tag and is ignored here.
        if ("ask_to_login_dialog" == builder.tag) {
            builder.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                OoiNavigation.showLogin(this)
            }
        }
    }

    /**
     * Copies the highlighted button's measured height into bottomSheetHeight and then recomputes
     * every page's peek height. If the button is already laid out with no pending layout the
     * height is read at once; otherwise a one-shot layout listener does the same after the next
     * layout. It runs from onViewCreated, after configuration changes and whenever loadFooter
     * changes button or footer text.
     */
    fun observeSheetLayout() {
        if (bottomSheetLayout == null) return
        val activeButton: StandardButton = highlightedButton ?: return
        if (ViewCompat.isLaidOut(activeButton) && !activeButton.isLayoutRequested) {
            bottomSheetHeight = activeButton.getMeasuredHeight()
            updateAllPageHeights()
        } else {
            activeButton.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener first makes it fire only once; each call made before
                    // layout adds its own listener, and each of those also fires once.
                    v.removeOnLayoutChangeListener(this)
                    bottomSheetHeight = v.getMeasuredHeight()
                    updateAllPageHeights()
                }
            })
        }
    }

    /**
     * Content ids that map to nothing, or content not available on this device, end here without
     * feedback. A logged-out user gets the login prompt, a Pro member goes to
     * handleActiveSubscription and anyone else to launchPurchase; content types other than
     * PRO_PLUS and PRO reach the end of the method with nothing done.
     */
    private fun startPurchase(user: User?, payedContentId: String, sourceId: String) {
        val payedContent = ContentId.fromId(payedContentId) ?: return
        if (!payedContent.isAvailable(requireContext())) return
        if (user == null) {
            showLoginDialog(payedContent == PayedContentType.SUBSCRIPTION_PRO_PLUS)
            return
        }

        if (payedContent == PayedContentType.SUBSCRIPTION_PRO_PLUS) {
            if (user.membership?.isProUser() == true) {
                // The requested type and the other Pro type are handed to
                // handleActiveSubscription, which decides between an in-app upgrade and an
                // informational dialog.
                handleActiveSubscription(user, PayedContentType.SUBSCRIPTION_PRO_PLUS, PayedContentType.SUBSCRIPTION_PRO, sourceId)
            } else {
                launchPurchase(PayedContentType.SUBSCRIPTION_PRO_PLUS, sourceId)
            }
            return
        }
        if (payedContent == PayedContentType.SUBSCRIPTION_PRO) {
            if (user.membership?.isProUser() == true) {
                handleActiveSubscription(user, PayedContentType.SUBSCRIPTION_PRO, PayedContentType.SUBSCRIPTION_PRO_PLUS, sourceId)
            } else {
                launchPurchase(PayedContentType.SUBSCRIPTION_PRO, sourceId)
            }
            return
        }
    }

    /**
     * Each scroll frame resizes the sheet first; only phones also fade the page dots, tablets
     * return here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        updateSheetOffset(position, positionOffset)
        if (AppSettings.isTablet(requireActivity())) return

        val dots: TabLayout = tabDots ?: return

        val animator: Animator? = linkAnimator
        val currentState: Int = linkVisibilityState

        // Zero offset at a position above 0 means the pager has settled on the second page or a
        // later one. A drag from page 0 with offset 0.4 takes the fade-in branch instead.
        if (positionOffset == 0.0f && position > 0) { // Fading out is needed
            if (currentState == -1) {
                return // Nothing to do
            }
            linkVisibilityState = -1
            // Dots already fully transparent: the state is recorded but nothing is animated.
            if (dots.getAlpha() == 0f) {
                return
            }

            // The fade-out takes 300 ms and starts after 800 ms, so the dots stay visible for a
            // moment after the pager lands.
            linkAnimator = AnimatorSet()
            val fadeOutAnim: ObjectAnimator = ObjectAnimator.ofFloat(dots, "alpha", 1f, 0f)
            fadeOutAnim.setDuration(300)

            fadeOutAnim.setStartDelay(800L)

            // A fade-in that was cut short is finished first, with a duration matching the
            // remaining distance: at alpha 0.4 it runs 300 × 0.6 = 180 ms, then the fade-out
            // follows.
            if (dots.getAlpha() != 1f && currentState == 1) {
                val fadeInAnim: ObjectAnimator =
                    ObjectAnimator.ofFloat(dots, "alpha", dots.getAlpha(), 1f)
                fadeInAnim.setDuration((300f * (1f - dots.getAlpha())).toLong())
                (linkAnimator as AnimatorSet).playSequentially(fadeInAnim, fadeOutAnim)
            } else {
                (linkAnimator as AnimatorSet).playSequentially(fadeOutAnim)
            }
        } else { //Fading in is needed
            if (currentState == 1) return  // Nothing to do

            linkVisibilityState = 1
            // Already fully visible, so any pending fade-out is cancelled and no new animation is
            // started.
            if (dots.getAlpha() == 1f) {
                // Reset the animation if there was one
                animator?.cancel()
                return
            }

            // Fades in from whatever alpha the dots have now, over 300 ms.
            linkAnimator = ObjectAnimator.ofFloat(dots, "alpha", dots.getAlpha(), 1f)
            linkAnimator!!.setDuration(300)
        }

        // animator still holds the previous animation captured at the start, so it is stopped
        // before the new one starts and the two never drive alpha at the same time.
        animator?.cancel() // Reset the old animation
        linkAnimator?.start()
    }

    /**
     * Finds the first membership subscription with a PRO or PRO_PLUS content id whose status is
     * ACTIVE or CANCELLED. A Google Play purchase whose buyPlace equals this app's project id
     * string is upgraded in place through the billing view model. A Google Play purchase made
     * elsewhere, an Apple purchase or any other platform gets an OK dialog naming
     * buyPlaceDisplayName. With no matching subscription, a fixed error text is shown.
     */
    private fun handleActiveSubscription(
        user: User,
        existingSubscription: PayedContentType,
        upgradeSubscription: PayedContentType,
        sourceId: String
    ) {
        // Check if the current subscription is actually active.
        val activeSubscription = user.membership?.subscriptions?.firstOrNull { subscription ->
            (subscription.payedContentId == ContentId.PRO_PLUS.contentId || subscription.payedContentId == ContentId.PRO.contentId) &&
                (subscription.status == Subscription.Status.ACTIVE || subscription.status == Subscription.Status.CANCELLED)
        }
        if (activeSubscription != null) {
            if (activeSubscription.platform == Subscription.Platform.GOOGLE_PLAY_BILLING &&
                activeSubscription.buyPlace == resources.getString(NavigationR.string.app__project_id)
            ) {
                // Missing content id or a detached fragment ends the method silently, and the
                // paywall stays open.
                val contentId: ContentId = existingSubscription.toContentId() ?: return
                val context: FragmentActivity = activity ?: return
                billingViewModel.upgrade(
                    context,
                    existingSubscription.getProductId(context),
                    upgradeSubscription.getProductId(context),
                    existingSubscription.skuTitle(context),
                    contentId.contentId,
                    sourceId
                )
                // The billing view model is activity-scoped, so the dialog can close right after
                // handing off the upgrade.
                dismiss()
            } else if (activeSubscription.platform == Subscription.Platform.GOOGLE_PLAY_BILLING) {
                val alertDialog = AlertDialogBuilder.builder()
                    .message(
                        LocalizedText.create(requireContext(), NavigationR.string.alert_upgrade_sub_text_android)
                            .arg(activeSubscription.buyPlaceDisplayName)
                            .build()
                    )
                    .positiveButton(getString(NavigationR.string.ok))
                    .build()
                // Tagged with the class name, so onDialogResult takes no action for it.
                showDialog(alertDialog, AlertDialogBuilder::class.java.name)
            } else if (activeSubscription.platform == Subscription.Platform.APPLE_STORE) {
                val alertDialog = AlertDialogBuilder.builder()
                    .message(
                        LocalizedText.create(requireContext(), NavigationR.string.alert_upgrade_sub_text_ios)
                            .arg(activeSubscription.buyPlaceDisplayName)
                            .build()
                    )
                    .positiveButton(getString(NavigationR.string.ok))
                    .build()
                showDialog(alertDialog, AlertDialogBuilder::class.java.name)
            } else {
                val alertDialog = AlertDialogBuilder.builder()
                    .message(
                        LocalizedText.create(requireContext(), NavigationR.string.alert_upgrade_sub_text_web)
                            .arg(activeSubscription.buyPlaceDisplayName)
                            .build()
                    )
                    .positiveButton(getString(NavigationR.string.ok))
                    .build()
                showDialog(alertDialog, AlertDialogBuilder::class.java.name)
            }
        } else {
            // Everything went wrong. User is logged in and shows a valid pro status,
            // but knows about no active subscription.
            val alertDialog = AlertDialogBuilder.builder()
                .message("Error upgrading: your account doesn't seem to have an active subscription")
                .positiveButton(getString(NavigationR.string.ok))
                .build()
            showDialog(alertDialog, AlertDialogBuilder::class.java.name)
        }
    }

    /**
     * The waiting overlay and the spinner state are always switched together.
     */
    private fun setLoading(loading: Boolean) {
        waitingStateLayout?.setVisibility(if (loading) View.VISIBLE else View.GONE)
        loadingView?.state = if (loading) LoadingStateView.State.BUSY else LoadingStateView.State.IDLE
    }

    /**
     * Sums the button row, a second row, a footer allowance and a width-dependent margin, all in
     * pixels; without a sheet layout it returns 0. The footer allowance is 32dp only when there is
     * no footer title view; otherwise it is the title's measured height, tripled when it exceeds 5
     * px and a next page exists. At density 1, with a 48 px button, a visible secondary button, a
     * 20 px title, a next page and a 400dp-wide screen: 48 + 48 + 60 − 16 = 140.
     */
    private fun calculateSheetPeekHeight(position: Int): Int {
        var newPeekHeight = 0
        if (bottomSheetLayout == null) return newPeekHeight

        val context: Context = requireContext()
        var footerHeight = DimensionUtils.dpToPx(context, 32f)

        val footerTitleTextView: TextView? = footerTitle
        if (footerTitleTextView != null) {
            footerHeight = footerTitleTextView.measuredHeight

            val multiplier = 3
            if (footerTitleTextView.measuredHeight > 5 && hasNextPage(position)) {
                footerHeight = footerTitleTextView.measuredHeight * multiplier
            }
        }
        // Still -1 if the button has not been measured yet.
        var buttonHeight: Int = bottomSheetHeight
        val height: Int =
            if (secondaryButton != null && secondaryButton!!.visibility == View.VISIBLE) bottomSheetHeight else DimensionUtils.dpToPx(
                requireContext(),
                16f
            )

        newPeekHeight = buttonHeight + height + footerHeight

        val activity: Activity = requireActivity()
        // Narrow screens with two buttons take 16dp off; every other case adds 16dp below 650dp
        // width and 32dp at or above it.
        if (DimensionUtils.screenWidthDp(activity) < 630 && secondaryButton != null && secondaryButton!!.visibility == View.VISIBLE) {
            newPeekHeight -= DimensionUtils.dpToPx(requireContext(), 16f)
        } else {
            newPeekHeight += if (DimensionUtils.screenWidthDp(requireActivity()) < 650) DimensionUtils.dpToPx(
                requireContext(),
                16f
            ) else DimensionUtils.dpToPx(requireContext(), 32f)
        }

        return newPeekHeight
    }

    /**
     * Suspends until each button's lookup has produced a value; offerIds goes unchanged to every
     * loadSkus call, and null requests the default offer.
     */
    private suspend fun loadSkusForButtons(buttons: List<CarouselButton>, offerIds: List<String>?): Array<SubscriptionRenewals.SkuResult?> {
        val flows: MutableList<Flow<SubscriptionRenewals.SkuResult?>> = mutableListOf()
        buttons.forEach { carouselButton ->
            val sub = carouselButton.subscription
            val payedContent: PayedContentType? = ContentId.fromId(sub.id)
            // A button whose subscription id maps to no PayedContentType gets a null result, so
            // the results stay in the order of the buttons.
            flows.add(
                if (payedContent != null) {
                    // loadSkus yields LiveData, turned into a Flow with asFlow so the results can
                    // be combined.
                    billingViewModel.loadSkus(
                        payedContent.getProductId(requireContext()),
                        payedContent.skuTitle(requireContext()),
                        offerIds
                    ).asFlow()
                } else {
                    flowOf(null)
                }
            )
        }
        // Without buttons there is nothing to combine (combine of no flows never emits).
        if (flows.isEmpty()) return emptyArray()
        // combine suspends until every SKU flow has emitted once, and first() keeps only that
        // first complete array, one entry per button.
        return combine(flows) { it }.first()
    }

    /**
     * Replaces any running auto paging with a coroutine on the main dispatcher that selects each
     * page in turn and pauses six seconds on each; with 3 pages it shows 0, 1 and 2 at 0, 6 and 12
     * seconds and ends at 18. The scope is not bound to the fragment's lifecycle, so only
     * cancelling animationJob stops it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun startAutoPageAnimation() {
        if (animationJob != null) {
            animationJob!!.cancel()
        }

        val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

        animationJob = scope.launch {
            val count: Int = pagerAdapter?.count ?: 0
            for (i in 0 until count) {
                // cancel() only marks the job; the current page switch still runs, and the
                // following delay throws the cancellation that ends the loop.
                if (activity == null || activity?.isFinishing() == true || isDetached) {
                    this.cancel()
                }
                viewPager?.setCurrentItem(i, true)
                delay(6000) // six seconds before moving to the next panel
            }
        }

        animationJob!!.start()

        // Set after each start, so any touch on the intercept view ends auto paging for the rest
        // of that run.
        touchInterceptView?.setOnTouchListener { v, event ->
            cancelJobOnTouch(
                v,
                event
            )
        }
    }

    /**
     * Prices at most two buttons, sets link visibility and rebuilds the footer text and links. It
     * runs from showCarousel and again on every page selection, repeating both SKU lookups each
     * time. An empty or missing button list leaves the footer untouched.
     */
    private fun loadFooter(user: User?, carousel: Carousel) {
        if (!isFragmentUsable()) return
        val buttons: List<CarouselButton>? = carousel.buttons
        if (buttons == null || buttons.isEmpty()) return

        val isProUser: Boolean = user?.membership?.isProUser ?: false
        // A Pro user loses the PRO button before the cut to two: [PRO, PRO_PLUS, X] becomes
        // [PRO_PLUS, X] for Pro users and [PRO, PRO_PLUS] for everyone else.
        val filteredButtons: List<CarouselButton> =
            if (isProUser) buttons.filter { carouselButton -> carouselButton.subscription.id != ContentId.PRO.contentId }.take(
                2
            ) else buttons.take(2)

        // Filtering can leave zero or one button; in both cases the secondary button is hidden.
        secondaryButton?.setVisibility(if (filteredButtons.size <= 1) View.GONE else View.VISIBLE)

        // Attempt to fetch the SKUs
        lifecycleOwner().lifecycleScope.launch {
            // The first lookup limits prices to the carousel's offers only while the view model's
            // filter is enabled; the second always asks for the default offers.
            val skuResultsWithOffer: Array<SubscriptionRenewals.SkuResult?> =
                loadSkusForButtons(filteredButtons, if (viewModel.isFilterEnabled) carousel.offers else null)
            val skuResultsWithOffer2: Array<SubscriptionRenewals.SkuResult?> =
                loadSkusForButtons(filteredButtons, null)

            // True for a button whose default offer is owned while the filtered result for the
            // same index is not owned or is missing. For example, filtered not owned and default
            // owned gives true, and the no-offers link becomes visible.
            val hasUnownedDefaultOffer: List<Boolean> =
                skuResultsWithOffer2.mapIndexed { indexWithoutOffer, defaultOffer ->
                    skuResultsWithOffer.size <= indexWithoutOffer || skuResultsWithOffer[indexWithoutOffer]?.isOwned() != true && defaultOffer?.isOwned() == true
                }

            skuResultsWithOffer.forEachIndexed { index, result ->
                val carouselButton: CarouselButton = filteredButtons[index]
                // A lone button always goes into the highlighted slot; with two, each one's flag
                // picks the slot.
                val isHighlighted: Boolean = carouselButton.isHighlighted || filteredButtons.size == 1
                val buttonForOffer: StandardButton =
                    (if (isHighlighted) highlightedButton else secondaryButton) ?: return@forEachIndexed

                // && binds tighter than ||, so the last clause is true for any status other than
                // AVAILABLE and USER_NOT_LOGGED_IN. A logged-out user therefore still sees prices,
                // and the login check waits until startPurchase.
                val showError = result == null || result.productInfo() == null || result.offerInfo() == null || result.status != Status.AVAILABLE && result.status != Status.USER_NOT_LOGGED_IN
                val skuData = result?.skuData

                val buttonText: Spannable = with(carouselButton.subscription) {
                    if (showError) {
                        SubscriptionTextFormatter.buildErrorText(
                            productName = payedContentTitle,
                            skuData = skuData,
                            smWidth = DimensionUtils.pxToDp(
                                requireContext(),
                                buttonForOffer.width
                            ).toFloat(),
                            context = requireContext(),
                        )
                    } else {
                        SubscriptionTextFormatter.buildOfferText(
                            productName = payedContentTitle,
                            skuData = skuData!!,
                            smWidth = DimensionUtils.pxToDp(
                                requireContext(),
                                buttonForOffer.width
                            ).toFloat(),
                            context = requireContext()
                        )
                    }
                }

                // If text changed, we need to refresh the buttons and make sure size is updated
                if (buttonForOffer.text.toString() != buttonText.toString()) {
                    // Text and click listener are only replaced together, so a listener keeps the
                    // result captured in the run that set the current text.
                    buttonForOffer.text = buttonText
                    buttonForOffer.setOnClickListener {
                        if (!showError) {
                            // The user is loaded fresh at click time, and the SKU result's source
                            // id goes along with the purchase.
                            fetchUserAndStart(carouselButton.subscription.id, result!!.sourceId())
                        } else {
                            Toast.makeText(context, NavigationR.string.not_available, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }

                    // New text can change the button height, so the sheet and page heights are
                    // measured again.
                    observeSheetLayout()
                }

                // Icon and padding are applied on every run, even when the text did not change.
                updateButtonStyle(buttonForOffer, carouselButton, isHighlighted)
            }

            // Clicking this link calls resetAndReload, which turns the offer filter off; it is
            // never offered while the dialog was opened at app startup.
            noOffersLink?.visibility = if (hasUnownedDefaultOffer.any { it } && !onAppStartup) View.VISIBLE else View.GONE

            // The compare link only appears when no button has the owned-default case above and
            // the current page is not the last.
            viewPager?.let { compareLink?.visibility = if (!hasUnownedDefaultOffer.any { it } && hasNextPage(it.currentItem)) View.VISIBLE else View.GONE }

            val footer: CarouselFooter = carousel.footer
            footerTitle?.text = footer.subscriptionTermsTitle
            footerDesc?.text = footer.subscriptionTermsText

            // Cleared first so repeated runs of loadFooter do not stack duplicate links.
            footerLinksContainer?.removeAllViews()

            footer.footerLinks.forEach { footerLink: CarouselFooterLinks ->
                val footerLinkRef: AppCompatButton =
                    AppCompatButton(requireContext(), null, android.R.style.Widget_Button_Small)
                // Resolves the theme's selectableItemBackground so each link button gets the
                // standard touch feedback instead of a filled button background.
                val outValue = TypedValue()
                requireContext().theme.resolveAttribute(
                    android.R.attr.selectableItemBackground,
                    outValue,
                    true
                )
                footerLinkRef.setBackgroundResource(outValue.resourceId)
                footerLinkRef.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        SkylineR.color.accentBlue
                    )
                )
                footerLinkRef.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    footerLinkRef.getResources()
                        .getDimension(R.dimen.text_small)
                )
                // Each link is styled as underlined accent-coloured small text with 4dp padding
                // and no minimum height.
                footerLinkRef.setPaintFlags(footerLinkRef.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
                val footerLinksHeight: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                footerLinksHeight.gravity = Gravity.CENTER_HORIZONTAL
                footerLinkRef.setLayoutParams(footerLinksHeight)
                footerLinkRef.setAllCaps(false)
                footerLinkRef.setMinHeight(0)
                footerLinkRef.setTypeface(null, Typeface.NORMAL)
                val dimension: Int = DimensionUtils.dpToPx(requireContext(), 4f)
                footerLinkRef.setPadding(dimension, dimension, dimension, dimension)
                footerLinkRef.setText(footerLink.linkText)
                footerLinkRef.setOnClickListener {
                    val intent: Intent? = IntentFactory.createUrlIntent(
                        footerLinkRef.getContext(),
                        footerLink.link
                    )
                    // A null intent from the factory means the click does nothing.
                    if (intent != null) {
                        startActivity(intent)
                    }
                }
                footerLinksContainer?.addView(footerLinkRef)
            }

            // The footer text may have changed the sheet's content, so heights are measured again.
            observeSheetLayout()
        }
    }

    /**
     * Non-Pro users get the footer panels in the adapter. Page 0 is selected, the sheet is shown
     * and the buttons are priced. Auto paging starts unless the first panel is named
     * paywall.panel.defaultoffer; with no panels it still starts and ends at once.
     */
    private fun showCarousel(user: User?, carousel: Carousel) {
        if (!isFragmentUsable()) {
            return
        }
        setLoading(false)

        val proUser: Boolean = user?.membership?.isProUser ?: false
        val showFooter: Boolean = !proUser
        val panels: List<KnowledgePage> = carousel.panels

        pagerAdapter?.setPanels(panels, showFooter)
        // The adapter is set only after setPanels, so the pager reads the new panel list.
        viewPager?.setAdapter(pagerAdapter)
        pagerAdapter?.setPosition(0)

        toolbar?.setTitle(carousel.title)

        bottomSheetLayout?.setVisibility(View.VISIBLE)

        loadFooter(user, carousel)

        if (panels.getOrNull(0)?.name != "paywall.panel.defaultoffer") { // Auto-paging starts conditionally based on the paywall type.
            startAutoPageAnimation()
        }
    }

    /**
     * Turning the filter off makes the next loadFooter price default offers. Blanking both texts
     * ensures the text comparison there sees a change, so click listeners are rebound and heights
     * measured again.
     */
    fun resetAndReload() {
        viewModel.isFilterEnabled = false
        highlightedButton?.text = ""
        secondaryButton?.text = ""
        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        setLoading(true)
        viewModel.refreshCarousel()
    }

    fun onNoOffersLinkClicked(view: View) {
        resetAndReload()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each emission is a pair of user and carousel. A missing carousel first checks for an
        // existing Pro Plus membership, and only then shows the loading view's erroneous state,
        // whose reload callback is onReloadClicked.
        viewModel.getCarouselLiveData().observe(lifecycleOwner()) { pair ->
            val user: User? = pair?.first
            val carousel: Carousel? = pair?.second
            if (carousel == null) {
                ActionDialogs.checkAlreadyProPlus(this) { alreadyProPlus: Boolean ->
                    if (alreadyProPlus) {
                        // The current fragment is read before dismiss() so the notice can be shown
                        // on it once this dialog is gone.
                        val fragment = navigator.currentFragment
                        dismiss()
                        fragment?.showDialog(
                            AlertDialogBuilder.builder()
                                .message(getString(NavigationR.string.membership_alreadyProPlus))
                                .positiveButton(getString(NavigationR.string.ok))
                                .build(),
                            null
                        )
                    } else if (!ConnectivityUtils.isNetworkAvailable(requireContext())) {
                        loadingView?.state = LoadingStateView.State.ERRONEOUS
                    } else {
                        loadingView?.state = LoadingStateView.State.ERRONEOUS
                    }
                }
            } else {
                showCarousel(user, carousel)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The auto paging scope lives outside the fragment lifecycle, so it has to be cancelled
        // here along with the pending dot repositioning.
        handler.removeCallbacksAndMessages(null)
        animationJob?.cancel()
    }

    override fun onPause() {
        super.onPause()
        val activity: Activity? = getActivity()
        if (activity != null) {
            // Phones are locked to sensor portrait while the paywall is resumed and released again
            // on pause; tablets keep their orientation.
            if (!AppSettings.isTablet(activity)) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }
    }

    override fun onResume() {
        super.onResume()
        val activity: Activity? = getActivity()
        if (activity != null) {
            if (!AppSettings.isTablet(activity)) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The buttons are usually not laid out yet at this point, so this normally registers the
        // one-shot layout listener.
        observeSheetLayout()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change can resize the buttons, so their height and the page heights are
        // measured again.
        observeSheetLayout()
    }

    /**
     * Returns silently when the type has no content id or the fragment is detached; otherwise the
     * activity-scoped billing view model takes over and the dialog closes.
     */
    private fun launchPurchase(payedContent: PayedContentType, sourceId: String) {
        val contentId = payedContent.toContentId() ?: return
        val context = activity ?: return
        billingViewModel.purchase(
            context,
            payedContent.getProductId(context),
            payedContent.skuTitle(context),
            contentId.contentId,
            sourceId
        )
        dismiss()
    }

    private fun fetchUserAndStart(payedContentId: String, sourceId: String) {
        // The purchase decision waits for this user lookup, so login and membership state come
        // from the moment of the click.
        ActionDialogs.loadUser(this) { user: User? ->
            startPurchase(user, payedContentId, sourceId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler(Looper.getMainLooper())
        // The carousel view model is scoped to this fragment, while SubscriptionRenewals is scoped
        // to the activity, so billing work and its state outlive the dialog.
        viewModel = ViewModelProvider(this).get(CarouselViewModel::class.java)
        billingViewModel =
            ViewModelProvider(requireActivity()).get(SubscriptionRenewals::class.java)

        var filterIds: List<String>? = null
        if (arguments != null) {
            val ids: String? = requireArguments().getString(ARG_OFFER_IDS)
            if (ids != null) {
                // The argument holds comma-separated ids, e.g. "a,b" becomes ["a", "b"]; a missing
                // argument leaves the filter null.
                filterIds = ids.split(",")
            }
        }

        viewModel.getFilterIds = filterIds
        // Missing arguments count as not opened at app startup.
        onAppStartup = arguments?.getBoolean(ARG_ON_APP_STARTUP, false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Binds every view this fragment keeps, starts in the loading state and leaves both links
        // hidden until loadFooter decides on them.
        val view: View = inflater.inflate(R.layout.fragment_paywall_carousel, container, false)

        toolbar = view.findViewById(R.id.toolbar)
        AppSettings.setupToolbar(this, toolbar)

        bottomSheetLayout = view.findViewById(R.id.bottomSheetView)
        bottomSheetLayout?.let {
            bottomSheetBehavior = BottomSheetBehavior.from(it)
        }
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Dragging the sheet moves the page dots along with it.
                updateLinkPosition()
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // nothing to do
            }
        })
        touchInterceptView = view.findViewById(R.id.touchintercept)

        highlightedButton = view.findViewById(R.id.highlightedButton)
        secondaryButton = view.findViewById(R.id.secondaryButton)

        footerTitle = view.findViewById(R.id.footerTitle)
        footerDesc = view.findViewById(R.id.footerDesc)

        footerLinksContainer = view.findViewById(R.id.footerLinksContainer)
        waitingStateLayout = view.findViewById(R.id.waiting_state)
        loadingView = view.findViewById(SkylineR.id.progressView)
        loadingView?.setOnReloadClickListener { this.onReloadClicked(it) }

        compareLink = view.findViewById(R.id.compareLink)

        val paintText: String = getString(NavigationR.string.paywall_compare_products)
        val spanString: SpannableString = SpannableString(paintText)
        // The compare link is underlined with a span; the no-offers link further down uses the
        // paint underline flag instead.
        spanString.setSpan(
            UnderlineSpan(),
            0,
            paintText.length,
            0
        )

        compareLink?.setText(spanString)

        compareLink?.setOnClickListener { onCompareLinkClicked(it) }
        compareLink?.setVisibility(View.GONE)

        noOffersLink = view.findViewById(R.id.noOffersLink)
        noOffersLink?.let {
            it.setPaintFlags(it.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
            it.setOnClickListener { v -> onNoOffersLinkClicked(v) }
            it.setVisibility(View.GONE)
        }

        viewPager = view.findViewById(R.id.view_pager)
        // Keeps one page on each side of the current one alive in the pager.
        viewPager?.setOffscreenPageLimit(1)

        pagerAdapter = CarouselPagerAdapter(requireContext())

        viewPager?.addOnPageChangeListener(this)

        tabDots = view.findViewById(R.id.tabDots)
        // With auto refresh on, the dots follow later adapter changes such as the setAdapter call
        // in showCarousel.
        tabDots?.setupWithViewPager(viewPager, true)

        updateLinkPosition()

        // The loading state stays on until showCarousel turns it off, or the observer switches the
        // loading view to erroneous.
        setLoading(true)

        return view
    }

    /**
     * Interpolates the peek height of the bottom sheet between the current and the next page
     * and repositions the page dots.
     *
     * @return the calculated height of the bottomSheet.
     */
    private fun updateSheetOffset(position: Int, positionOffset: Float): Int {
        val currentPagerSheetHeight: Int = calculateSheetPeekHeight(position)
        var nextPagerSheetHeight: Int = currentPagerSheetHeight
        if (positionOffset != 0f) {
            // The next page's height is only computed while the pager is between two pages.
            nextPagerSheetHeight = calculateSheetPeekHeight(position + 1)
        }

        // Linear interpolate the current sheet height to the next sheet height, based on the current
        // page offset.
        val newSheetHeight = (currentPagerSheetHeight * (1 - positionOffset)
                + nextPagerSheetHeight * positionOffset).toInt()
        bottomSheetBehavior?.setPeekHeight(newSheetHeight)
        updateLinkPosition()

        // Update the position again after 30 ms.
        handler.postDelayed({
            updateLinkPosition()
        }, 30)

        return newSheetHeight
    }

    private fun updateLinkPosition() {
        if (getContext() == null) return
        val layout: LinearLayout = bottomSheetLayout ?: return
        // The dots sit 40dp above the top edge of the bottom sheet.
        val yPosition: Float = layout.y - DimensionUtils.dpToPxFloat(
            requireContext(),
            40f
        )
        tabDots?.setY(yPosition)
    }

    /**
     * Stores each page's peek height in the adapter; it needs bottomSheetHeight to be measured
     * first, which is why only observeSheetLayout calls it.
     */
    private fun updateAllPageHeights() {
        if (pagerAdapter == null) return
        var i = 0
        while (i < pagerAdapter!!.count) {
            val newHeight: Int = calculateSheetPeekHeight(i)

            pagerAdapter?.setPageHeight(i, newHeight)

            i++
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // do nothing
    }

    override fun onPageSelected(selected: Int) {
        // Uses the latest carousel already delivered, so switching pages recomputes the footer and
        // the compare link without a new load.
        val carouselLiveData: Pair<User?, Carousel>? =
            viewModel.getCarouselLiveData().value

        if (carouselLiveData != null) {
            loadFooter(carouselLiveData.first, carouselLiveData.second)
        }

        pagerAdapter?.setPosition(selected)
    }

    /**
     * Both variants share the tag that onDialogResult checks, so a positive answer opens the login
     * screen; the flag only chooses the Pro Plus or the Pro wording.
     */
    private fun showLoginDialog(hasProPlusSubscription: Boolean) {
        if (hasProPlusSubscription) {
            val alertDialog = AlertDialogBuilder.builder()
                .title(getString(NavigationR.string.purchase_proMemberPlus_none))
                .message(getString(NavigationR.string.alert_login_pro_plus_text))
                .positiveButton(getString(NavigationR.string.ok)).negativeButton(
                    getString(NavigationR.string.cancel)
                )
                .build()

            showDialog(alertDialog, "ask_to_login_dialog")
        } else {
            val alertDialog = AlertDialogBuilder.builder()
                .title(getString(NavigationR.string.purchase_proMember_none))
                .message(getString(NavigationR.string.alert_login_pro_text))
                .positiveButton(getString(NavigationR.string.ok)).negativeButton(
                    getString(NavigationR.string.cancel)
                )
                .build()

            showDialog(alertDialog, "ask_to_login_dialog")
        }
    }

    private fun hasNextPage(position: Int): Boolean {
        // True when the adapter has panels and the position is not the last: with 4 pages,
        // positions 0 to 2 give true and 3 gives false.
        return pagerAdapter?.hasPanels() == true && pagerAdapter?.let { it.count - 1 != position } ?: false
    }

    private fun updateButtonStyle(button: StandardButton?, carouselButton: CarouselButton, isHighlighted: Boolean) {
        if (button == null) return

        var icon: Drawable? = null
        // Highlighted buttons get the dark icon and the others the white one; any other
        // subscription id gets no icon.
        if (carouselButton.subscription.id == ContentId.PRO_PLUS.contentId) {
            icon = ContextCompat.getDrawable(
                requireContext(),
                if (isHighlighted) R.drawable.ic_pro_plus_black_24dp else R.drawable.ic_pro_plus_white_24dp
            )
        } else if (carouselButton.subscription.id == ContentId.PRO.contentId) {
            icon = ContextCompat.getDrawable(
                requireContext(),
                if (isHighlighted) R.drawable.ic_pro_24dp else R.drawable.ic_pro_white_24dp
            )
        }
        // A null icon clears one left over from an earlier run on the same button.
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)

        // The end padding is 20dp on the highlighted button and 30dp on the secondary one; the
        // start padding is 20dp on both.
        button.setPadding(
            DimensionUtils.dpToPx(requireContext(), 20f),
            0,
            DimensionUtils.dpToPx(requireContext(), if (isHighlighted) 20f else 30f),
            0
        )
        button.setGravity(Gravity.CENTER)
    }

    companion object {
        private const val ARG_OFFER_IDS: String = "offer_ids"
        private const val ARG_ON_APP_STARTUP: String = "on_app_startup"

        @JvmOverloads
        fun newInstance(offerIds: String? = null, onAppStartup: Boolean = false): PaywallCarouselDialogFragment {
            val fragment: PaywallCarouselDialogFragment = PaywallCarouselDialogFragment()
            val args: Bundle = Bundle()
            args.putBoolean("start_expanded", true)
            args.putBoolean("full_width", true)
            args.putBoolean("lock_bottom_sheet", true)

            args.putString(ARG_OFFER_IDS, offerIds)

            args.putBoolean(ARG_ON_APP_STARTUP, onAppStartup)

            fragment.setArguments(args)
            return fragment
        }
    }
}
