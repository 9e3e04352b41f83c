/*
 * Renders a facility's responsible persons as a vertical list inside a detail screen. The view
 * starts hidden, and each bind call rebuilds every child from scratch. It adds a bold header, then
 * up to five tappable person rows, each with a circular image, a name and a divider. An ellipsis
 * row follows when more persons exist, and a claim button when that action is available. All row
 * and button clicks go through the listener given to setActionListener, and the transition names
 * set on row images are later collected by getSharedElements for shared-element animations.
 */
package com.zendelix.showcase.content.verbose.views

import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pair
import com.bumptech.glide.Priority
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import details.OoiDetailedView
import formatting.OoiFormatter
import images.ImageUrls
import imageloading.GlideTransitions
import utils.TextViewUtils
import android.view.ContextThemeWrapper
import dimensions.DimensionUtils
import androidx.core.view.ViewCompat
import app.extensions.ViewHierarchy

/**
 * A view that lists the responsible persons of a [Facility] and, if available, a button to claim
 * responsibility.
 */
public class FacilityResponsiblesView(
    context: Context?,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), OoiDetailedView, ImageUrls.SharedElementProvider {

    /**
     * Receives row, ellipsis and claim clicks; while it is null those taps do nothing.
     */
    var listener: ChallengeActionListener? = null

    /**
     * Called from init, so the view is vertical and, outside the layout editor, hidden until bind
     * finds something to show.
     */
    fun setup() {
        orientation = VERTICAL

        if (!isInEditMode) {
            visibility = GONE
        }
    }

    override fun bind(oax: OAX, glide: GlideRequests, formatter: OoiFormatter, ooiDetailed: OoiDetailed) {
        // Any other type returns before touching children or visibility, so whatever an earlier
        // bind built stays in place.
        if (ooiDetailed.type != OoiType.FACILITY) {
            return
        }

        val facility = ooiDetailed as? Facility ?: return

        // With no persons and no claim action there is nothing to list, so rows from an earlier
        // bind are cleared and the view is hidden.
        if (facility.responsiblePersons.isNullOrEmpty()
            && !OoiAction.CLAIM_RESPONSIBILITY.isAvailableFor(context, facility)
        ) {
            removeAllViews()
            visibility = GONE
            return
        }

        removeAllViews()

        visibility = VISIBLE

        val paddingDefault = DimensionUtils.dpToPx(context, 16f)
        val imageSize = context.resources.getDimensionPixelSize(R.dimen.user_image_preview_size)

        val outValue = TypedValue()
        // Resolves the theme's selectable background to a resource id, which rows and the ellipsis
        // row below use as their pressed-state background.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        val foregroundResourceId = outValue.resourceId

        // A single fixed 60dp height shared by every person row and by the ellipsis row.
        val itemLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            DimensionUtils.dpToPx(context, 60f)
        )
        val imageParams = LayoutParams(
            imageSize,
            imageSize
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        val labelParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = paddingDefault
            gravity = Gravity.CENTER_VERTICAL
        }

        TextView(context).apply {
            setText(com.zendelix.navigation.R.string.responsiblePersons)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTypeface(null, Typeface.BOLD)
            setPadding(paddingDefault, paddingDefault, paddingDefault, paddingDefault)
            setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)
            this@FacilityResponsiblesView.addView(this)
        }

        // Only a claim button may be shown when there are no responsible persons
        val personCount = facility.responsiblePersons?.size ?: 0

        // Caps the list: for example 7 persons give 5 rows plus one ellipsis row, while 3 persons
        // give 3 rows and no ellipsis.
        val maxItems = 5
        for (index in 0 until minOf(personCount, maxItems)) {
            val responsiblePerson = facility.responsiblePersons[index] as UserSnippet

            val itemView = LinearLayout(context).apply {
                orientation = HORIZONTAL
                setPadding(paddingDefault, 0, paddingDefault, 0)
                isFocusable = true
                setBackgroundResource(foregroundResourceId)
                setOnClickListener {
                    listener?.onVerboseAction(OoiAction.OPEN_RESPONSIBLES)
                }
            }

            val imageView = ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                itemView.addView(this, imageParams)
            }

            val labelView = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                itemView.addView(this, labelParams)
            }

            // The row is attached before its text and image are filled; the label and image views
            // are already its children at this point.
            addView(itemView, itemLayoutParams)

            TextViewUtils.applyText(labelView, responsiblePerson.title)

            // Display the image
            val thumbnailURL = ImageUrls.build(null, responsiblePerson.primaryImage?.id
                ?: IMAGE_FALLBACK_USER_DEFAULT)
            // The URL is built from the image id, or from the fallback id when there is no primary
            // image, so every row image gets a transition name that getSharedElements can pick up.
            ViewCompat.setTransitionName(imageView, thumbnailURL)

            // Loads the small square variant at low priority, shows the default profile drawable
            // while loading and on failure, and crops the result to a circle.
            glide.load(
                OAImage.builder(responsiblePerson.primaryImage?.id).smallSquare().build()
            )
                .priority(Priority.LOW)
                .placeholder(R.drawable.user_profile_image_default)
                .error(R.drawable.user_profile_image_default)
                .transition(GlideTransitions.defaultTransition())
                .circleCrop()
                .into(imageView)

            addView(DividerView(context, false, false))
        }

        // Show a generic "more" button when there are more items than we can show
        if (maxItems < personCount) {
            // Fires the same responsibles action as a person row, giving access to the persons
            // beyond the first five.
            val moreView = TextView(context).apply {
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                text = "\u2026"
                setBackgroundResource(foregroundResourceId)
                setOnClickListener {
                    listener?.onVerboseAction(OoiAction.OPEN_RESPONSIBLES)
                }
            }
            addView(moreView, itemLayoutParams)

            addView(DividerView(context, false, false))
        }

        // Checked independently of the persons: with no persons but the action available, the view
        // holds only the header and this button.
        if (OoiAction.CLAIM_RESPONSIBILITY.isAvailableFor(context, facility)) {
            // Wraps the context in a button style so the StandardButton is inflated with that
            // theme.
            val buttonContext = ContextThemeWrapper(context, R.style.AppTheme_Base_GroupBButton)
            StandardButton(buttonContext).apply {
                setText(com.zendelix.navigation.R.string.facility_claimButton)

                setOnClickListener {
                    listener?.onVerboseAction(OoiAction.CLAIM_RESPONSIBILITY)
                }
                val lp = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                // The top margin is twice the 16dp default, which sets the button apart from the
                // last divider.
                lp.setMargins(paddingDefault, 2 * paddingDefault, paddingDefault, paddingDefault)
                this@FacilityResponsiblesView.addView(this, lp)
            }
        }
    }


    /**
     * Provide the current views that have a shared identifier for animation
     * purposes.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        val pairs: MutableList<Pair<View, String>> = ArrayList()

        // Use the first child of every view group in this view hierarchy that has an
        // identifier set
        for (view in ViewHierarchy.getHierarchy(this)) {
            // Each view from ViewHierarchy.getHierarchy that is a non-empty group has its first
            // child paired with that child's transition name. Groups whose first child has none,
            // such as this view itself if included, with the header first, are skipped. For person
            // rows the first child is the image view named during bind.
            val group = view as? ViewGroup ?: continue
            if (group.childCount == 0) continue

            val sharedElement = group.getChildAt(0)
            val sharedElementIdentifier = ViewCompat.getTransitionName(group.getChildAt(0)) ?: continue

            pairs.add(Pair.create(sharedElement, sharedElementIdentifier))
        }

        return pairs
    }

    /**
     * The click handlers built in bind read this field at click time, so replacing the listener
     * also affects rows that already exist.
     */
    override fun setActionListener(listener: ChallengeActionListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Image id used only for the transition name when a person has no primary image.
         */
        private const val IMAGE_FALLBACK_USER_DEFAULT = "user_default"
    }

    /**
     * Runs after the property initializers and calls setup, so a freshly built view starts
     * vertical and hidden.
     */
    init {
        setup()
    }
}
