/*
 * Builds one recyclable feed row: the constructor inflates the layout once, and each bind call
 * rewrites every part of the row for a new feed item. Binding runs in order through the indent and
 * avatar sizing (notification or regular), the header (organization, actor or promoted-by), the
 * action line, the comment area (Q&A or review scheme), the image previews and an embedded
 * OoiSnippetView. Listeners live in fields and are read only when a click happens, so the setters
 * work whether they are called before or after bind. A row can be rebound for a different item, so
 * each branch sets both the shown and the hidden state of the views it touches.
 */
package app.feed.views

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.image.IconFontIconQuery
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.workmanager.queue.queues.ContentReachReportQueue
import com.zendelix.sdk.objects.feed.CommentFeedItem
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.feed.SnippetFeedItem
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.content.snippet.views.OoiSnippetView
import com.zendelix.showcase.framework.views.RatingView
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import display.DensityProvider
import dimensions.DimensionUtils
import extensions.toOoiSnippet
import formatting.OoiFormatter
import app.gallery.ImageGallery
import images.loadImage
import localization.FormatUtils
import text.LocalizedText
import app.list.decor.SnippetActionListener
import images.ImageUrls
import utils.AppSettings
import utils.ColorFormatter
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Acts as a SharedElementProvider but offers no views, because getSharedElements returns an empty
 * list.
 */
class FeedItemView(context: Context) : ConstraintLayout(context), ImageUrls.SharedElementProvider {

    /**
     * Click target for the whole snippet area. bind sets its listener when the item maps to a
     * snippet and clears it otherwise.
     */
    private var clickableOoiLayout: FrameLayout? = null

    private var authorImage: ImageView? = null
    private var authorText: TextView? = null

    private var sourceText: TextView? = null
    private var sourceSeparator: TextView? = null

    /**
     * Internal rather than private so that ActionIconTarget can set the loaded icon on it when the
     * asynchronous Glide load finishes.
     */
    internal var actionText: TextView? = null
    private var actionTimeText: TextView? = null

    private var qaCommentParentText: TextView? = null
    private var qaCommentText: TextView? = null
    private var qaLineVertical: View? = null
    private var qaLineHorizontal: View? = null

    private var ratingView: RatingView? = null
    private var reviewCommentText: TextView? = null
    private var reviewLineVertical: View? = null

    /**
     * Filled once in initViews. Its size limits how many images are shown and is the base for the
     * "+N" overflow count in bindImagePreviews.
     */
    private lateinit var imagePreviews: List<ImageView>
    private var imagePreview1: ImageView? = null
    private var imagePreview2: ImageView? = null
    private var imagePreview3: ImageView? = null
    private var imagePreview4: ImageView? = null
    private var imagePreview5: ImageView? = null
    private var imagePreviewMoreText: TextView? = null

    private var ooiSnippetContainer: LinearLayout? = null
    private var ooiSnippetView: OoiSnippetView? = null

    /**
     * Area around the author header. Its click is forwarded to onAuthorClickListener.
     */
    private var authorClickArea: FrameLayout? = null

    private var recommendedText: TextView? = null
    private var promotedOrgDetails: LinearLayout? = null
    private var promotedAuthorImage: ImageView? = null
    private var promotedAuthorText: TextView? = null

    /**
     * The click lambdas set in bind dereference these fields when a click happens, so replacing a
     * listener later needs no rebind.
     */
    private var onAuthorClickListener: View.OnClickListener? = null
    private var onCommentClickListener: View.OnClickListener? = null
    private var onImageClickListener: ImageGallery.OnImageClickListener? = null
    private var onSnippetActionListener: SnippetActionListener? = null
    private var onFeedItemClickListener: View.OnClickListener? = null

    /**
     * Read only in the notification branch of bind, so it must be set before bind to affect the
     * gray background.
     */
    var useDifferentColorForNotificationFeedItems: Boolean = true

    /**
     * When true, bind puts the snippet, organization and actor ids in front of the author text.
     */
    private var debugShowIds = false

    init {
        // Inflation and view lookup happen here, so imagePreviews is initialized before any bind
        // call.
        initViews(context)
    }

    /**
     * The steps run in order, and imagePreviewIndent is written by the indent branch and possibly
     * overwritten by the Q&A branch before the previews and the snippet read it. Because rows are
     * recycled, each section resets badges, visibility, backgrounds and listeners left over from
     * an earlier item.
     */
    fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, feedItem: FeedItem) {
        val isNotificationItem = feedItem.isNotificationFeedEvent
        val guidelineIndent: Int
        // A var because a Q&A comment replaces the value chosen by the indent branch.
        var imagePreviewIndent: Int
        // Notification items use the larger notification avatar size, and every indent below is
        // derived from that size.
        if (isNotificationItem) {
            guidelineIndent = DimensionUtils.dpToPx(context, 16f)
            val notificationImageSize: Int =
                context.resources.getDimensionPixelSize(R.dimen.user_image_preview_size_notification_feed)
            // The avatar is resized in place on each bind, so a row reused across item kinds
            // always gets the right size.
            authorImage?.layoutParams?.let { lp ->
                lp.height = notificationImageSize
                lp.width = notificationImageSize
                authorImage?.layoutParams = lp
            }

            if (useDifferentColorForNotificationFeedItems) {
                setBackgroundColor(ContextCompat.getColor(context, R.color.oa_gray_f3))
            }
            // Centers the Q&A line under the avatar. Example: with a 32px guideline, an 80px image
            // and a 2px line width, the margin is 32 + 40 - 1 = 71.
            qaLineVertical?.layoutParams?.let { lp ->
                (lp as? ViewGroup.MarginLayoutParams)?.let {
                    // center of image + margin - half width
                    it.marginStart =
                        guidelineIndent + (notificationImageSize / 2f).roundToInt() - (it.width / 2f).roundToInt()
                    qaLineVertical?.layoutParams = it
                }
            }
            (listOfNotNull(
                reviewCommentText,
                ratingView,
                reviewLineVertical
            )).forEach { v ->
                v.layoutParams?.let { lp ->
                    (lp as? ViewGroup.MarginLayoutParams)?.let {
                        // Review text, rating and line start after the guideline plus the avatar,
                        // which puts them beside the avatar.
                        it.marginStart = guidelineIndent + notificationImageSize
                        v.layoutParams = it
                    }
                }
            }
            // This runs after the loop above and overrides the margin it gave reviewLineVertical,
            // so the line's indent leaves out the guideline.
            reviewLineVertical?.layoutParams?.let { lp ->
                (lp as? ViewGroup.MarginLayoutParams)?.let {
                    it.marginStart = notificationImageSize
                    reviewLineVertical?.layoutParams = it
                }
            }
            val notificationFeedItemImageHeight =
                context.resources.getDimensionPixelSize(R.dimen.user_image_preview_size_notification_feed)
            // The previews start after the avatar plus an 8dp gap. Regular items start at 0 unless
            // the Q&A branch changes the value.
            imagePreviewIndent = notificationFeedItemImageHeight +
                DimensionUtils.dpToPx(context, 8f)
        } else {
            // Regular items use the same 16dp guideline but the smaller feed avatar size.
            guidelineIndent = DimensionUtils.dpToPx(context, 16f)
            val imagePreviewAuthorSize: Int =
                context.resources.getDimensionPixelSize(R.dimen.user_image_preview_size_feed)
            authorImage?.layoutParams?.let { lp ->
                lp.height = imagePreviewAuthorSize
                lp.width = imagePreviewAuthorSize
                authorImage?.layoutParams = lp
            }
            qaLineVertical?.layoutParams?.let { lp ->
                (lp as? ViewGroup.MarginLayoutParams)?.let {
                    // center of image + margin - half width
                    it.marginStart =
                        guidelineIndent + (imagePreviewAuthorSize / 2f).roundToInt() - (it.width / 2f).roundToInt()
                    qaLineVertical?.layoutParams = it
                }
            }
            (listOfNotNull(
                reviewCommentText,
                ratingView
            )).forEach { v ->
                v.layoutParams?.let { lp ->
                    (lp as? ViewGroup.MarginLayoutParams)?.let {
                        // The review text and rating use a fixed 24dp offset past the guideline
                        // instead of the avatar size.
                        it.marginStart = guidelineIndent + DimensionUtils.dpToPx(context, 24f)
                        v.layoutParams = it
                    }
                }
            }
            reviewLineVertical?.layoutParams?.let { lp ->
                (lp as? ViewGroup.MarginLayoutParams)?.let {
                    // The vertical review line sits on the guideline itself.
                    it.marginStart = guidelineIndent
                    reviewLineVertical?.layoutParams = it
                }
            }
            // Reset any background color that may have been set
            background = null
            // Regular items start the previews flush. The Q&A branch further down may replace this
            // value.
            imagePreviewIndent = 0
        }

        // The "recommended" label appears only for PROMOTED items. PROMOTED items also hide the
        // action line further down.
        recommendedText?.visibility =
            if (feedItem.displayType.equals(FeedItem.DisplayType.PROMOTED)) View.VISIBLE else View.GONE

        // The header source is chosen in order of precedence: organization first, then actor, and
        // with neither, the promoted-by block of a SnippetFeedItem.
        val chronicleOrganization = feedItem.header?.chronicleOrganization
        val chronicleActor = feedItem.header?.chronicleActor
        if (chronicleOrganization != null) {
            promotedOrgDetails?.visibility = View.GONE

            authorText?.visibility = View.VISIBLE
            authorText?.text = chronicleOrganization.title

            // The badge is set or explicitly cleared on every bind, so a recycled row never shows
            // the previous item's badge.
            if (chronicleOrganization.hasLabel(Label.VERIFIED)) {
                authorText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_verified,
                    0
                )
            } else {
                authorText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            }
            // Organizations always get the author click forwarder.
            authorClickArea?.setOnClickListener { v -> onAuthorClickListener?.onClick(v) }

            authorImage?.visibility = View.VISIBLE
            authorImage?.let { imageView ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppSettings.isDarkMode(context)) {
                    imageView.isForceDarkAllowed = false
                    imageView.setBackgroundColor(
                        context.getColor(com.zendelix.navigation.R.color.oa_white)
                    )
                }

                // The icon is decoded as ARGB_8888 and shows the user placeholder while it loads
                // and if it fails.
                glideRequests.load(
                    OAImage.builder(chronicleOrganization.primaryImage?.id)
                        .icon()
                        .alpha(true)
                        .build()
                )
                    .priority(Priority.LOW)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.ic_user_32dp)
                    .error(R.drawable.ic_user_32dp)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView)
            }

            // Organizations never show a source line.
            sourceText?.visibility = View.GONE
            sourceSeparator?.visibility = View.GONE
        } else if (chronicleActor != null) {
            promotedOrgDetails?.visibility = View.GONE

            authorText?.visibility = View.VISIBLE
            authorText?.text = chronicleActor.name

            // PRO_PLUS is checked before PRO, so an actor with both labels shows only the plus
            // badge.
            if (chronicleActor.hasLabel(Label.PRO_PLUS)) {
                authorText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_pro_plus_16dp,
                    0
                )
            } else if (chronicleActor.hasLabel(Label.PRO)) {
                authorText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_pro_16dp,
                    0
                )
            } else {
                authorText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            }

            // An author listener is attached only when the actor has an id.
            if (chronicleActor.id != null) {
                authorClickArea?.setOnClickListener { v -> onAuthorClickListener?.onClick(v) }
            }
            authorImage?.visibility = View.VISIBLE
            // Actor avatars use the small square size, cropped to a circle.
            authorImage?.let { imageView ->
                glideRequests.load(OAImage.builder(chronicleActor.primaryImage?.id).smallSquare().build())
                    .priority(Priority.LOW)
                    .placeholder(R.drawable.ic_user_32dp)
                    .error(R.drawable.ic_user_32dp)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .circleCrop()
                    .into(imageView)
            }

            val source = chronicleActor.source
            // A source is shown unless it is missing or its id equals the literal "1011". In those
            // cases the source and its separator are hidden.
            if (source != null && source.id != "1011") {
                sourceSeparator?.visibility = View.VISIBLE
                sourceText?.visibility = View.VISIBLE
                // A null name becomes an empty string, so the source line stays visible with only
                // the badge.
                sourceText?.text = source.name ?: ""
                if (source.hasLabel(Label.VERIFIED)) {
                    sourceText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, R.drawable.ic_verified, 0
                    )

                    // drop the badge again when the source name gets ellipsized
                    val hideDrawables: (View) -> Unit = {
                        val lines = sourceText?.layout?.getEllipsisCount(
                            (sourceText?.lineCount ?: 1) - 1
                        ) ?: 0
                        if (lines > 0) {
                            // Runs when the last line of the source text is ellipsized. A null
                            // layout counts as 0 ellipsized characters, so the badge stays.
                            sourceText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0, 0, 0, 0
                            )
                        }
                    }

                    // If the text view is already laid out with no layout pending, the ellipsis
                    // check runs now. Otherwise it waits for the next layout pass, because the
                    // ellipsis count is only valid after layout.
                    sourceText?.let { textView ->
                        if (ViewCompat.isLaidOut(textView) && !textView.isLayoutRequested) {
                            hideDrawables.invoke(textView)
                        } else {
                            textView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                                    // The listener removes itself first, so it fires once per bind
                                    // and listeners don't pile up on a recycled row.
                                    v.removeOnLayoutChangeListener(this)
                                    hideDrawables.invoke(v)
                                }
                            })
                        }
                    }
                } else {
                    // An unverified source clears any badge left over from an earlier item.
                    sourceText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, 0, 0
                    )
                }
            } else {
                sourceSeparator?.visibility = View.GONE
                sourceText?.visibility = View.GONE
            }
        } else {
            // Without an organization or actor, the whole author header is hidden. The promoted-by
            // block may replace it.
            authorText?.visibility = View.GONE
            sourceText?.visibility = View.GONE
            sourceSeparator?.visibility = View.GONE
            authorImage?.visibility = View.GONE

            // Only SnippetFeedItem carries promotedBy. Other item types leave the header empty.
            if (feedItem is SnippetFeedItem && feedItem.promotedBy != null) {
                promotedOrgDetails?.visibility = View.VISIBLE
                promotedAuthorImage?.let { imageView ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppSettings.isDarkMode(context)) {
                        // The same dark-mode handling as for the organization avatar.
                        imageView.isForceDarkAllowed = false
                        imageView.setBackgroundColor(
                            context.getColor(com.zendelix.navigation.R.color.oa_white)
                        )
                    }
                    glideRequests.load(
                        OAImage.builder(feedItem.promotedBy.primaryImage.id)
                            .smallSquare()
                            .build()
                    )
                        .priority(Priority.LOW)
                        .placeholder(R.drawable.ic_user_32dp)
                        .error(R.drawable.ic_user_32dp)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .circleCrop()
                        .into(imageView)
                    // Set visible explicitly, so a row reused after a GONE state shows the
                    // promoted avatar again.
                    imageView.visibility = View.VISIBLE
                }

                promotedAuthorText?.visibility = View.VISIBLE
                promotedAuthorText?.text = feedItem.promotedBy.title

                if (feedItem.promotedBy.hasLabel(Label.VERIFIED)) {
                    promotedAuthorText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, R.drawable.ic_verified, 0
                    )
                } else {
                    promotedAuthorText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, 0, 0
                    )
                }
                // Clicks on the promoted organization block go to the same listener as author
                // clicks.
                promotedOrgDetails?.setOnClickListener { v -> onAuthorClickListener?.onClick(v) }
            } else {
                promotedOrgDetails?.visibility = View.GONE
            }
        }

        // PROMOTED items hide the action title and time.
        if (feedItem.displayType.equals(FeedItem.DisplayType.PROMOTED)) {
            actionText?.visibility = View.GONE
            actionTimeText?.visibility = View.GONE
        } else {
            actionText?.visibility = View.VISIBLE
            actionTimeText?.visibility = View.VISIBLE

            // A missing header or title gives an empty action text, not the previous item's text.
            actionText?.text = feedItem.header?.actionTitle ?: ""
            // Clears the icon from an earlier bind right away. The new icon, if any, arrives later
            // through ActionIconTarget.
            actionText?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            // The icon color is derived from the action text's current color (gray as a fallback),
            // so the font icon matches the text. The name, color and screen density build the icon
            // URL, and the image is loaded into a 12dp ActionIconTarget that places it before the
            // text.
            feedItem.header?.icon?.let { iconFontIcon ->
                val color = ColorFormatter.formatColor(
                    actionText?.currentTextColor ?: context.getColor(R.color.oa_gray_57)
                )
                val iconFontIconQuery = IconFontIconQuery.builder()
                    .name(iconFontIcon.name)
                    .color(color)
                    .densityString(DensityProvider.fromResources(resources).densityString())
                    .build()
                val iconFontUrl = oa.platformData().iconFontIconUrl(iconFontIconQuery)
                glideRequests.load(iconFontUrl)
                    .into(
                        ActionIconTarget(
                            DimensionUtils.dpToPx(context, 12f),
                            this
                        )
                    )
            }

            // The time comes from parsing the header's actionTime with the formatter's date
            // formatter. An empty string is passed when the header or time is missing.
            actionTimeText?.text = formatter.dateFormatter().parse(feedItem.header?.actionTime ?: "").toDisplayString()
        }

        // Only comment items show a comment area. Every other item hides both schemes below.
        if (feedItem is CommentFeedItem) {
            val isQuestion = feedItem.comment?.hasLabel(Label.QUESTION) == true
            val isAnswer = feedItem.comment?.hasLabel(Label.ANSWER) == true
            // A missing assessment counts as 0, which means no rating.
            val hasRating = (feedItem.comment?.assessment ?: 0.0) > 0
            val hasImages = !feedItem.comment?.images.isNullOrEmpty()

            // The review scheme is used only for unlabeled comments that have a rating or images.
            // Example: assessment 4.0 with no labels gives a review, a QUESTION-labeled comment
            // with images gives Q&A, and a plain text comment with no rating or images also gives
            // Q&A.
            val showReviewScheme = !isQuestion && !isAnswer && (hasRating || hasImages)
            if (showReviewScheme) {
                // QA Scheme, hide Q&A elements
                qaCommentParentText?.visibility = View.GONE
                qaCommentText?.visibility = View.GONE
                qaLineVertical?.visibility = View.GONE
                qaLineHorizontal?.visibility = View.GONE
                // Review Scheme, show review elements
                ratingView?.visibility = View.VISIBLE
                reviewCommentText?.visibility = View.VISIBLE
                // Taps on the review text go to onCommentClickListener.
                reviewCommentText?.setOnClickListener { view -> onCommentClickListener?.onClick(view) }
                reviewLineVertical?.visibility = View.VISIBLE
                reviewCommentText?.text = feedItem.comment?.teaserText ?: ""

                val assessment = feedItem.comment?.assessment ?: 0.0
                // In this scheme the rating is shown only for a positive assessment. A comment
                // that has only images has no rating.
                if (assessment > 0) {
                    ratingView?.visibility = View.VISIBLE
                    ratingView?.setRating(assessment)
                } else {
                    ratingView?.visibility = View.GONE
                }
                // Without text, hide the text view and, if there is no rating either, the vertical line
                if (reviewCommentText?.text.isNullOrBlank()) {
                    // Text is checked after assignment, so a blank teaser hides the text view.
                    reviewCommentText?.visibility = View.GONE
                    if (ratingView?.visibility == View.GONE) {
                        reviewLineVertical?.visibility = View.GONE
                    }
                }
            } else {
                // QA Scheme, show Q&A elements
                qaCommentParentText?.visibility = View.VISIBLE
                qaCommentText?.visibility = View.VISIBLE
                // Taps on the Q&A text go to the same comment listener as the review text.
                qaCommentText?.setOnClickListener { view -> onCommentClickListener?.onClick(view) }

                qaLineVertical?.visibility = View.VISIBLE
                qaLineHorizontal?.visibility = View.VISIBLE
                // Review Scheme, hide review elements
                ratingView?.visibility = View.GONE
                reviewCommentText?.visibility = View.GONE
                reviewLineVertical?.visibility = View.GONE

                // In Q&A mode, the previews and the snippet are indented past the avatar plus 8dp.
                // Example: a 48px feed avatar plus 16px (8dp at density 2) gives 64. This replaces
                // the value chosen earlier.
                val notificationFeedItemImageHeight =
                    (if (feedItem.isNotificationFeedEvent) {
                        context.resources.getDimensionPixelSize(R.dimen.user_image_preview_size_notification_feed)
                    } else {
                        context.resources.getDimensionPixelSize(R.dimen.user_image_preview_size_feed)
                    }) + DimensionUtils.dpToPx(context, 8f)

                imagePreviewIndent = notificationFeedItemImageHeight

                // The parent teaser appears only for replies that have a parent comment.
                if (feedItem.parentComment != null) {
                    qaCommentParentText?.visibility = View.VISIBLE
                    qaCommentParentText?.text = feedItem.parentComment.teaserText
                } else {
                    qaCommentParentText?.visibility = View.GONE
                }
                qaCommentText?.text = feedItem.comment?.teaserText ?: ""
            }

            // Comments always request previews. A null image list still hides every preview in
            // bindImagePreviews.
            bindImagePreviews(glideRequests, true, imagePreviewIndent, feedItem.comment.images)
        } else {
            // QA Scheme, hide all its elements
            qaCommentParentText?.visibility = View.GONE
            qaCommentText?.visibility = View.GONE
            qaLineVertical?.visibility = View.GONE
            qaLineHorizontal?.visibility = View.GONE
            // Review Scheme, hide all its elements
            ratingView?.visibility = View.GONE
            reviewCommentText?.visibility = View.GONE
            reviewLineVertical?.visibility = View.GONE

            // Non-comment items hide all previews and the "+N" text.
            bindImagePreviews(glideRequests, false)
        }

        // toOoiSnippet decides whether this item embeds a snippet. Without one, the container is
        // emptied and the area's click is removed.
        val ooiSnippet = feedItem.toOoiSnippet()
        if (ooiSnippet != null) {
            // appearance codes passed on to OoiSnippetView
            val appearance = if (feedItem is SnippetFeedItem) {
                // Maps the snippet appearance to the integer codes OoiSnippetView expects.
                // Unmatched values use 2, and non-snippet items use 10, the same as LIST_ITEM.
                when (feedItem.snippetAppearance) {
                    SnippetFeedItem.SnippetAppearance.LIST_ITEM -> 10
                    SnippetFeedItem.SnippetAppearance.LIST_IMAGE -> 1
                    SnippetFeedItem.SnippetAppearance.TEXT -> 15
                    SnippetFeedItem.SnippetAppearance.FLAT -> 13
                    SnippetFeedItem.SnippetAppearance.FLAT_TEXT -> 14
                    else -> 2
                }
            } else {
                10
            }

            if (debugShowIds) {
                // Runs after the header is bound, so the ids appear as "[snippet,org,actor]" in
                // front of the bound name. Missing ids show as empty.
                authorText?.text =
                    "[${ooiSnippet.id},${chronicleOrganization?.id ?: ""},${chronicleActor?.id ?: ""}]" +
                        authorText?.text?.toString()
            }

            // A new snippet view is built on every bind. Clearing the container first keeps only
            // one snippet in the row.
            ooiSnippetContainer?.removeAllViews()
            val snippetView = OoiSnippetView(context, ooiSnippet.type, appearance, true, false, false)
            val ooiSnippetLayoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Uses the same indent as the image previews, so the snippet lines up with them.
            ooiSnippetLayoutParams.marginStart = imagePreviewIndent
            ooiSnippetContainer?.addView(snippetView, ooiSnippetLayoutParams)

            // The snippet is bound after it is attached, and then gets the listener that is
            // current at bind time. A later setOnSnippetActionListener call needs a rebind to
            // reach it.
            snippetView.bindSnippet(oa, glideRequests, formatter, ooiSnippet)
            snippetView.setListener(onSnippetActionListener)
            // A tap on a PROMOTED item first reports an ad-campaign click with the snippet type
            // and id, then forwards to onFeedItemClickListener. If contentReach is null, only the
            // forwarding happens.
            clickableOoiLayout?.setOnClickListener { view ->
                if (feedItem.displayType.equals(FeedItem.DisplayType.PROMOTED)) {
                    RepositoryManager.instance(this.context).contentReach?.track(
                        ContentReachReportQueue.InternalAspect.ADS_CAMPAIGN_CLICK,
                        ooiSnippet.type,
                        ooiSnippet.id
                    )
                }
                onFeedItemClickListener?.onClick(view)
            }
        } else {
            ooiSnippetContainer?.removeAllViews()
            // Clears a listener left over from an earlier item that had a snippet.
            clickableOoiLayout?.setOnClickListener(null)
        }
    }

    /**
     * Fills the preview slots in order from images, indents the first slot only, and shows a "+N"
     * count for the images that don't fit. When shouldShowImages is false or images is null,
     * everything is hidden.
     */
    fun bindImagePreviews(
        glideRequests: GlideRequests,
        shouldShowImages: Boolean,
        indent: Int = 0,
        images: List<Image>? = null
    ) {
        if (shouldShowImages && images != null) {
            // Only the first preview's start margin is changed.
            imagePreviews.firstOrNull()?.let { firstPreview ->
                (firstPreview.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    it.marginStart = indent
                    firstPreview.layoutParams = it
                }
            }
            // Slot i shows images[i] and reports index i on click. Slots beyond the list length
            // are hidden.
            imagePreviews.forEachIndexed { index, imageView ->
                val image = images.getOrNull(index)
                if (image != null) {
                    imageView.visibility = View.VISIBLE
                    imageView.setOnClickListener {
                        onImageClickListener?.onImageClick(index)
                    }
                    glideRequests.loadImage(image)
                        .placeholder(R.drawable.ic_image_snippet_fg_48dp)
                        .error(R.drawable.ic_image_snippet_fg_48dp)
                        .into(imageView)
                } else {
                    imageView.visibility = View.GONE
                }
            }

            // Remaining images that cannot be displayed, display a textView with "+ 5"
            if (images.size > imagePreviews.size) {
                // Example: with 8 images and 5 slots, the text shows the count_plus string for 3,
                // formatted for the default locale.
                imagePreviewMoreText?.visibility = View.VISIBLE
                imagePreviewMoreText?.let { textView ->
                    textView.text = LocalizedText.create(context, com.zendelix.navigation.R.string.count_plus).arg(
                        FormatUtils.getInstance().formatInteger(Locale.getDefault(), images.size - imagePreviews.size)
                    ).build()
                }
            } else {
                imagePreviewMoreText?.visibility = View.GONE
            }
        } else {
            // Hides every slot, so a recycled row doesn't keep images from an earlier item.
            imagePreviews.forEach { it.visibility = View.GONE }
            imagePreviewMoreText?.visibility = View.GONE
        }
    }

    /**
     * Inflates list_item_feed into this view, makes the row full width with wrapping height, and
     * caches every child that bind uses. Called once from init.
     */
    fun initViews(context: Context) {
        inflate(context, R.layout.list_item_feed, this)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        authorImage = findViewById(R.id.image_author)
        // Resolves the theme's selectableItemBackground and uses it as the avatar's foreground, so
        // taps give visual feedback.
        TypedValue().apply {
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, this, true)
            authorImage?.foreground = ContextCompat.getDrawable(context, resourceId)
        }

        authorText = findViewById(R.id.text_author)
        sourceText = findViewById(R.id.text_source)
        sourceSeparator = findViewById(R.id.text_source_separator)

        actionText = findViewById(R.id.text_action)
        actionTimeText = findViewById(R.id.text_action_time)

        qaCommentParentText = findViewById(R.id.qa_comment_parent_text)
        qaCommentText = findViewById(R.id.qa_comment_text)
        qaLineVertical = findViewById(R.id.qa_comment_line_vertical)
        qaLineHorizontal = findViewById(R.id.qa_comment_line_horizontal)

        ratingView = findViewById(R.id.review_comment_rating_view)
        reviewCommentText = findViewById(R.id.review_comment_text)
        reviewLineVertical = findViewById(R.id.review_comment_line_vertical)

        imagePreview1 = findViewById(R.id.image_preview_1)
        imagePreview2 = findViewById(R.id.image_preview_2)
        imagePreview3 = findViewById(R.id.image_preview_3)
        imagePreview4 = findViewById(R.id.image_preview_4)
        imagePreview5 = findViewById(R.id.image_preview_5)

        // listOfNotNull drops any slot the layout lacks, so imagePreviews can hold fewer than five
        // views.
        imagePreviews = listOfNotNull(
            imagePreview1,
            imagePreview2,
            imagePreview3,
            imagePreview4,
            imagePreview5
        )

        imagePreviewMoreText = findViewById(R.id.image_preview_additional_text)

        ooiSnippetView = findViewById(R.id.content)
        ooiSnippetContainer = findViewById(R.id.ooi_snippet_container)

        authorClickArea = findViewById(R.id.layout_clickable_author)

        clickableOoiLayout = findViewById(R.id.clickable_ooi_layout)

        recommendedText = findViewById(R.id.text_recommended)
        promotedOrgDetails = findViewById(R.id.promoted_org_details)
        promotedAuthorImage = findViewById(R.id.image_promoted_author)
        promotedAuthorText = findViewById(R.id.text_promoted_author)
    }

    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        // A new empty list each time. Callers get no shared-element views from this row.
        return arrayListOf()
    }

    fun setDebugShowIds(debugShowIds: Boolean) {
        // Takes effect at the next bind.
        this.debugShowIds = debugShowIds
    }

    fun setOnAuthorClickListener(listener: View.OnClickListener?) {
        // Read when a click happens. Passing null turns author clicks into no-ops without removing
        // the click handlers.
        onAuthorClickListener = listener
    }

    fun setOnCommentClickListener(listener: View.OnClickListener?) {
        onCommentClickListener = listener
    }

    fun setOnFeedItemClickListener(listener: View.OnClickListener?) {
        // Called for taps on the snippet area, after any promoted-click tracking.
        onFeedItemClickListener = listener
    }

    fun setOnImageClickListener(listener: ImageGallery.OnImageClickListener?) {
        // Receives the index of the tapped preview slot, which matches the position in the bound
        // image list.
        onImageClickListener = listener
    }

    fun setOnSnippetActionListener(listener: SnippetActionListener?) {
        // Only applied when bind creates the snippet view, so it must be set before bind.
        onSnippetActionListener = listener
    }
}
