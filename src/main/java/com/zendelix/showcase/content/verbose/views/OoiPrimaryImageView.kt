/*
 * Shows the header image for a detailed outdoor object and, for webcams, an embedded player above
 * it. bind stores the Glide requests and then passes this view as the OoiDetailedAction to
 * detailed.apply, which is how one of the typed handle overloads is reached. Most handlers
 * delegate to showDetailed, which picks an image id and forwards it with fallback and gallery
 * images to showPrimaryImage. That method can also wire a click that reports OPEN_GALLERY to the
 * listener. showOoi is a separate lighter path that loads an image straight from an id, subtitle
 * and title.
 */
package com.zendelix.showcase.content.verbose.views

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction
import app.comments.ui.ProfileImageCollector

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.AccessibilityReport
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.CrossCountrySkiRun
import com.zendelix.sdk.objects.ooi.verbose.CustomPage
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Event
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.objects.ooi.verbose.Guide
import com.zendelix.sdk.objects.ooi.verbose.Hut
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage
import com.zendelix.sdk.objects.ooi.verbose.LandingPage
import com.zendelix.sdk.objects.ooi.verbose.Literature
import com.zendelix.sdk.objects.ooi.verbose.Lodging
import com.zendelix.sdk.objects.ooi.verbose.MountainLift
import com.zendelix.sdk.objects.ooi.verbose.Offer
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedAction
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.Region
import com.zendelix.sdk.objects.ooi.verbose.SkiResort
import com.zendelix.sdk.objects.ooi.verbose.SkiRun
import com.zendelix.sdk.objects.ooi.verbose.SledgingTrack
import com.zendelix.sdk.objects.ooi.verbose.SnowShoeingTrack
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.sdk.objects.ooi.verbose.Story
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.ooi.verbose.Webcam
import com.zendelix.sdk.objects.ooi.verbose.WinterHikingTrack
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.content.ViewPagerPrimaryImageView

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import com.zendelix.showcase.content.ListenerAware
import details.OoiDetailedView

import formatting.OoiFormatter

import screen.getScreenSize

import app.extensions.ViewHierarchy

/**
 * Header image view for the detailed screen; it receives its content through bind or showOoi and
 * reports gallery clicks through the ChallengeActionListener.
 */
class OoiPrimaryImageView : ViewPagerPrimaryImageView, ListenerAware, OoiDetailedView,
    OoiDetailedAction {

    /**
     * Stays null until setActionListener runs; the click lambdas use a safe call, so a click
     * before that does nothing.
     */
    private var listener: ChallengeActionListener? = null

    override fun setActionListener(listener: ChallengeActionListener) {
        this.listener = listener
    }

    /**
     * Written only by showOoi, together with subtitle.
     */
    private var ooiId: String? = null

    private var subtitle: String? = null

    constructor(context: Context) : super(context)


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun showOoi(
        glideRequests: GlideRequests,
        ooiId: String,
        subtitle: String?,
        type: OoiType,
        title: String?,
        location: ApiLocation?
    ) {
        this.ooiId = ooiId
        this.subtitle = subtitle
        // Users and organizations skip loadImage on this path; handle(organization) loads the
        // organization's image once the detailed object is bound, and handle(user) loads nothing.
        if (type != OoiType.USER && type != OoiType.ORGANIZATION) {
            loadImage(glideRequests, ooiId, subtitle, title)
        }
    }

    override fun handle(track: Track) {
        showDetailed(track)
    }

    override fun handle(tour: Tour) {
        // Premium-labelled tours get a badge drawable; 0 is the same no-badge value that
        // showDetailed uses by default.
        showDetailed(tour, if (tour.hasLabel(Label.PREMIUM)) R.drawable.ic_premium_badge_white_trans_200 else 0)
    }

    override fun handle(poi: Poi) {
        showDetailed(poi)
    }

    /**
     * JavaScript is switched on for the embedded webcam player, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun handle(webcam: Webcam) {
        showDetailed(webcam)

        webcam.embedUrl?.let { u ->
            if (findViewWithTag<View?>(u) == null) {
                val webView = WebView(context).apply {
                    tag = u
                    settings.run {
                        javaScriptEnabled = true
                    }
                    // The WebView stays invisible until WebClient.onPageFinished sets alpha to 1,
                    // so a half-loaded page is never shown over the image.
                    alpha = 0f
                    webViewClient = WebClient(this)
                    webChromeClient = FullscreenChromeClient(this)
                }
                // The second entry of getScreenSize becomes the WebView height, and the width
                // matches the parent.
                val size = context.getScreenSize()
                addView(
                    webView,
                    ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, size[1].toInt())
                )
                webView.loadUrl(u)
            }
        }
    }

    override fun handle(gastronomy: Gastronomy) {
        showDetailed(gastronomy)
    }

    override fun handle(region: Region) {
        showDetailed(region)
    }

    override fun handle(avalancheReport: AvalancheReport) {
        showDetailed(avalancheReport)
    }

    override fun handle(accessibilityReport: AccessibilityReport) {
        // Accessibility reports get no header at all; the whole view is hidden rather than left
        // empty.
        visibility = View.GONE
    }

    override fun handle(comment: Comment) {
        showDetailed(comment)
    }

    override fun handle(condition: Condition) {
        showDetailed(condition)
    }

    override fun handle(event: Event) {
        showDetailed(event)
    }

    override fun handle(lodging: Lodging) {
        showDetailed(lodging)
    }

    override fun handle(offer: Offer) {
        showDetailed(offer)
    }

    override fun handle(story: Story) {
        showDetailed(story)
    }

    override fun handle(skiResort: SkiResort) {
        showDetailed(skiResort)
    }

    override fun handle(literature: Literature) {
        showDetailed(literature)
    }

    override fun handle(basket: Basket) {
        showDetailed(basket)
    }

    override fun handle(hut: Hut) {
        showDetailed(hut)
    }

    override fun handle(guide: Guide) {
        showDetailed(guide)
    }

    override fun handle(customPage: CustomPage) {
        showDetailed(customPage)
    }

    override fun handle(landingPage: LandingPage) {
        showDetailed(landingPage)
    }

    override fun handle(knowledgePage: KnowledgePage) {
        showDetailed(knowledgePage)
    }

    override fun handle(organization: Organization) {
        // findId chooses among the organization's images; if it returns null, imageId is null.
        val imageId = ViewPagerPrimaryImageView.findId(organization.images)?.id
        // Set before showPrimaryImage so that a failed or missing organization image falls back to
        // the default profile background.
        errorImageResId = R.drawable.user_profile_background_default
        showPrimaryImage(
            glideRequests,
            ooiId = null,
            changedByClientAt = null,
            imageId = imageId,
            failbackImageId = null,
            profileImages = organization.images,
            badgeRes = 0
        )
        // Unlike the other paths, the click goes on the whole view through setOnClickListener, not
        // through setItemClickListener.
        if (OoiAction.OPEN_GALLERY.isAvailableFor(context, organization)) {
            setOnClickListener {
                listener?.onVerboseAction(OoiAction.OPEN_GALLERY)
            }
        }
    }

    /**
     * Team activities leave the view as it is; no image is loaded.
     */
    override fun handle(teamActivity: TeamActivity) {
    }

    override fun handle(facility: Facility) {
        showDetailed(facility)
    }

    override fun handle(task: Task) {
        showDetailed(task)
    }

    override fun handle(image: Image) {
        // The client-change timestamp is read through null-safe calls, so an image without meta
        // passes null.
        val changedByClientAt = image.meta?.timestamp?.changedByClientAt

        showPrimaryImage(
            glideRequests,
            ooiId = image.id,
            changedByClientAt = changedByClientAt,
            imageId = image.id,
            failbackImageId = image.findFallbackImage()?.id,
            profileImages = ProfileImageCollector.collectImages(image),
            badgeRes = 0
        )
        if (OoiAction.OPEN_GALLERY.isAvailableFor(context, image)) {
            setItemClickListener {
                listener?.onVerboseAction(OoiAction.OPEN_GALLERY)
            }
        }
    }

    /**
     * Users leave the view as it is; no image is loaded.
     */
    override fun handle(user: User) {
    }

    override fun handle(document: Document) {
        showDetailed(document)
    }

    override fun handle(challenge: Challenge) {
        showDetailed(challenge)
    }

    override fun handle(socialGroup: SocialGroup) {
        showDetailed(socialGroup)
    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
        showDetailed(crossCountrySkiRun)
    }

    override fun handle(mountainLift: MountainLift) {
        showDetailed(mountainLift)
    }

    override fun handle(skiRun: SkiRun) {
        showDetailed(skiRun)
    }

    override fun handle(sledgingTrack: SledgingTrack) {
        showDetailed(sledgingTrack)
    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {
        showDetailed(snowShoeingTrack)
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
        showDetailed(winterHikingTrack)
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        detailed: OoiDetailed
    ) {
        // Must run before detailed.apply, because the handlers pass the glideRequests property to
        // showPrimaryImage.
        setGlideRequests(glideRequests)
        detailed.apply(this)
    }

    /**
     * Keeps player navigation inside the WebView and hands other navigations to an external
     * intent; it also reveals the WebView once a page has finished loading.
     */
    private class WebClient(private val webView: WebView) : WebViewClient() {

        // Windy player pages stay in the WebView; any other link is opened through an external intent.
        fun handleUrl(uri: Uri?): Boolean {
            // A null URI returns false, which lets the WebView load the request itself.
            uri ?: return false
            val url = uri.toString()
            val windyPlayerPattern = Regex("https://webcams.windy.com/webcams/public/embed/player/[0-9]*/.*")
            // handled is true for any URL that does not match the player pattern; for example, a
            // URL with digits and then a slash after player/ gives false and stays in the WebView.
            val handled = windyPlayerPattern.matches(url).not()

            if (handled) {
                val intent =
                    IntentFactory.createIntent(webView.context, uri) ?: return false
                ContextCompat.startActivity(webView.context, intent, null)
            }

            return handled
        }

        /**
         * The request-based and string-based overloads both end in handleUrl, so the rules are the
         * same whichever one the WebView calls.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest?
        ): Boolean {
            return handleUrl(request?.url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, urlString: String?): Boolean {
            return handleUrl(urlString?.toUri())
        }

        /**
         * Works on the captured webView, not the view parameter, and reverses the alpha 0 that was
         * set when the WebView was created.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            webView.alpha = 1f
        }
    }

    /**
     * Shows the player's fullscreen view on top of the activity window's decor view and undoes
     * that when the fullscreen view is closed.
     */
    private class FullscreenChromeClient(private val webView: WebView) : WebChromeClient() {

        /**
         * Holds the decor view's UI flags from before fullscreen so that onHideCustomView can put
         * them back.
         */
        private var savedSystemUiVisibility: Int = 0
        private var customViewCallback: CustomViewCallback? = null
        private var customView: View? = null

        /**
         * Removes the fullscreen view, restores the saved UI flags, tells the player it was hidden
         * and clears the callback. The order is the reverse of onShowCustomView.
         */
        override fun onHideCustomView() {
            val activity = ViewHierarchy.getActivity(webView)
            (activity?.window?.decorView as FrameLayout).removeView(customView)
            customView = null
            val hostActivity = ViewHierarchy.getActivity(webView)
            (hostActivity?.window?.decorView as FrameLayout).systemUiVisibility = savedSystemUiVisibility
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // A show request that arrives while a view is already showing closes the current one
            // and ignores the new view; its callback is not stored.
            if (customView != null) {
                onHideCustomView()
                return
            }
            this.customView = view

            val activity = ViewHierarchy.getActivity(webView)
            // The flags are saved before the custom view is added, so they reflect the state from
            // before fullscreen.
            savedSystemUiVisibility = (activity?.window?.decorView as FrameLayout).systemUiVisibility
            customViewCallback = callback

            // MATCH_PARENT in both directions (-1, -1) makes the custom view cover the whole
            // window.
            val hostActivity = ViewHierarchy.getActivity(webView)
            (hostActivity?.window?.decorView as FrameLayout).addView(customView, FrameLayout.LayoutParams(-1, -1))
        }
    }

    /**
     * The shared path for most types: it chooses the image, collects gallery images and wires the
     * gallery click, with an optional badge.
     */
    fun showDetailed(detailed: OoiDetailed, @DrawableRes badgeRes: Int = 0) {
        // The primary image comes first, then the first entry of images. With no primary image and
        // images [a, b] the id of a is used, and with neither the id is null.
        val imageId = detailed.primaryImage?.id
            ?: detailed.images.firstOrNull()?.id
        val changedByClientAt = detailed.meta?.timestamp?.changedByClientAt

        showPrimaryImage(
            glideRequests,
            ooiId = detailed.id,
            changedByClientAt = changedByClientAt,
            imageId = imageId,
            failbackImageId = detailed.findFallbackImage()?.id,
            profileImages = ProfileImageCollector.collectImages(detailed),
            badgeRes = badgeRes
        )
        // The item click is only attached when OPEN_GALLERY is available for this object, so
        // objects without a gallery get no click handler from here.
        if (OoiAction.OPEN_GALLERY.isAvailableFor(context, detailed)) {
            setItemClickListener {
                listener?.onVerboseAction(OoiAction.OPEN_GALLERY)
            }
        }
    }
}
