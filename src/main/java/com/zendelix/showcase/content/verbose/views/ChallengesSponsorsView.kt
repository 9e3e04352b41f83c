/*
 * Lists a challenge's sponsors, and any tap on a sponsor logo, row or teaser asks the registered
 * ChallengeActionListener to open the organization. bind accepts only challenge objects, stores
 * the Glide requests, and clears old children and recorded shared elements before calling
 * bindSponsors. bindSponsors builds one of two layouts. A single sponsor gets a detailed block
 * with a header, a large logo, a teaser and a tappable row between dividers. Several sponsors get
 * a header plus a grey strip of logos. Every logo made by createSponsorLogo gets a transition name
 * and is recorded in sharedElements, which getSharedElements returns with repeated names removed.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.util.Pair

import dimensions.DimensionUtils

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction

import details.OoiDetailedView

import imageloading.GlideTransitions

import androidx.core.content.ContextCompat

import images.ImageUrls

import formatting.OoiFormatter

import androidx.core.view.ViewCompat

class ChallengesSponsorsView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs), OoiDetailedView, ImageUrls.SharedElementProvider {

    /**
     * Read at click time by openOrganization; while it is null, taps do nothing.
     */
    private var actionListener: ChallengeActionListener? = null
    /**
     * Must be set before logos are built, because the safe-call chain in createSponsorLogo skips
     * the image load when it is null; bind assigns it before calling bindSponsors.
     */
    private var glideRequests: GlideRequests? = null
    /**
     * Stored by bindSponsors so openOrganization can check whether the action is available; it
     * stays as it was when the challenge has no sponsors.
     */
    private var challenge: Challenge? = null

    /**
     * Logo views paired with their transition names; createSponsorLogo fills the list and bind
     * clears it.
     */
    private val sharedElements = arrayListOf<Pair<View, String>>()

    override fun setActionListener(actionListener: ChallengeActionListener) {
        this.actionListener = actionListener
    }

    /**
     * Builds one logo view with an optional grey background and optional 20dp vertical padding,
     * then loads a small square image with alpha at low priority in ARGB_8888. Callers only call
     * it after checking that primaryImage and its id are non-null.
     */
    fun createSponsorLogo(
        sponsor: OrganizationSnippet,
        greyBackground: Boolean,
        padding: Boolean
    ): ImageView {

        val imageView = ImageView(context)
        if (greyBackground) {
            imageView.setBackgroundColor(ContextCompat.getColor(imageView.context, R.color.oa_gray_f3))
        }
        if (padding) {
            imageView.setPadding(0, DimensionUtils.dpToPx(imageView.context, 20f), 0, DimensionUtils.dpToPx(imageView.context, 20f))
        }

        // The transition name comes only from the image id, so two logos with the same image share
        // a name, and getSharedElements keeps only the first of them.
        ViewCompat.setTransitionName(imageView, ImageUrls.build(null, sponsor.primaryImage.id))

        glideRequests
            ?.load(OAImage.builder(sponsor.primaryImage.id).alpha(true).smallSquare().build())
            ?.priority(Priority.LOW)
            ?.format(DecodeFormat.PREFER_ARGB_8888)
            ?.transition(GlideTransitions.defaultTransition())
            ?.into(imageView)

        imageView.setOnClickListener { onSponsorLogoClick(this, it) }

        val pair = androidx.core.util.Pair<View, String>(imageView, ViewCompat.getTransitionName(imageView))

        // Pair equality compares both the view and the name, so this skips a pair only if that
        // exact view was already recorded under the same name.
        if (!sharedElements.contains(pair)) {
            sharedElements.add(pair)
        }

        return imageView
    }

    /**
     * Adds a 60dp-tall tappable row containing the logo, if the sponsor has an image id, sized to
     * user_image_preview_size, followed by the title 4dp after it. Both are centred vertically,
     * and the theme's selectableItemBackground gives touch feedback.
     */
    fun addSponsorRow(sponsor: OrganizationSnippet, hPadding: Int, vPadding: Int) {

        val sponsorView = LinearLayout(context)
        sponsorView.orientation = LinearLayout.HORIZONTAL
        // With resolveRefs set to true, resourceId receives the drawable that the attribute points
        // to, which then becomes the row background.
        TypedValue().apply {
            sponsorView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, this, true)
            sponsorView.setBackgroundResource(resourceId)
        }
        sponsorView.setPadding(hPadding, vPadding, hPadding, vPadding)

        val imageViewSize = context.resources.getDimensionPixelSize(R.dimen.user_image_preview_size)

        sponsor.primaryImage?.id?.let { id ->
            val imageView = createSponsorLogo(sponsor, greyBackground = false, padding = false)
            sponsorView.addView(imageView, LinearLayout.LayoutParams(imageViewSize, imageViewSize).apply { gravity = Gravity.CENTER_VERTICAL })
        }

        val textView = TextView(context)
        textView.text = sponsor.title
        textView.textSize = 16f
        sponsorView.addView(textView, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { gravity = Gravity.CENTER_VERTICAL; marginStart = DimensionUtils.dpToPx(textView.context, 4f) })

        addView(sponsorView, LinearLayout.LayoutParams(MATCH_PARENT, DimensionUtils.dpToPx(context, 60f)))
        sponsorView.setOnClickListener { onSponsorRowClick(this, it) }

    }

    /**
     * A grey teaser limited to two lines, ending in an ellipsis when longer. It has no top padding
     * so it joins the grey logo above without a gap, and it has 20dp of bottom padding.
     */
    fun addTeaserText(sponsor: OrganizationSnippet, hPadding: Int, vPadding: Int) {

        val teaserView = TextView(context)
        teaserView.text = sponsor.teaserText
        teaserView.textSize = 16f
        teaserView.maxLines = 2
        teaserView.ellipsize = TextUtils.TruncateAt.END

        teaserView.setBackgroundColor(ContextCompat.getColor(teaserView.context, R.color.oa_gray_f3))
        teaserView.setPadding(hPadding, 0, hPadding, DimensionUtils.dpToPx(teaserView.context, 20f))

        teaserView.setOnClickListener { onTeaserClick(this, it) }
        addView(teaserView, LinearLayoutCompat.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

    }

    /**
     * A small grey header line padded on all sides by the given horizontal and vertical values.
     */
    fun addHeaderText(header: String, hPadding: Int, vPadding: Int) {

        val headerView = TextView(context)
        headerView.text = header
        headerView.textSize = 14f
        headerView.setTextColor(ContextCompat.getColor(headerView.context, R.color.oa_gray_6f))
        headerView.setPadding(hPadding, vPadding, hPadding, vPadding)
        addView(headerView, LinearLayoutCompat.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

    }

    /**
     * Fires OPEN_ORGANIZATION only when a listener and a bound challenge both exist and OoiAction
     * reports the action as available; the !! is reached only after the null check.
     */
    fun openOrganization() {
        if (actionListener == null || challenge == null) {
            return
        }
        val action = OoiAction.OPEN_ORGANIZATION
        if (action.isAvailableFor(context, challenge!!)) {
            actionListener?.onVerboseAction(action)
        }
    }

    /**
     * Returns without changing orientation or visibility when there are no sponsors. Exactly one
     * sponsor selects the detailed layout. For example, one sponsor with an image but no teaser
     * produces these children in order: header, logo, divider, row, divider.
     */
    fun bindSponsors(challenge: Challenge) {
        if (challenge.sponsoredBy.isNullOrEmpty()) {
            return
        }
        this.challenge = challenge

        val hPadding = DimensionUtils.dpToPx(context, 16f)
        val vPadding = DimensionUtils.dpToPx(context, 6f)

        this.orientation = VERTICAL
        this.visibility = VISIBLE

        val sponsors = challenge.sponsoredBy
        // The empty case has already returned, so reaching the else branch means two or more
        // sponsors.
        if (sponsors != null && sponsors.size == 1) {

            val sponsor = sponsors[0]

            addHeaderText(resources.getString(com.zendelix.navigation.R.string.sponser_coopWithOurPartner), hPadding, vPadding)

            sponsor.primaryImage?.id?.let { id ->
                val imageView = createSponsorLogo(sponsor, greyBackground = true, padding = true)
                addView(imageView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            }

            sponsor.teaserText?.let { teaserText ->
                addTeaserText(sponsor, hPadding, vPadding)
            }

            // Margin-less dividers directly frame the sponsor row above and below.
            addView(DividerView(context, false, false), MATCH_PARENT, WRAP_CONTENT)

            addSponsorRow(sponsor, hPadding, vPadding)

            addView(DividerView(context, false, false), MATCH_PARENT, WRAP_CONTENT)

        } else {

            addHeaderText(resources.getString(com.zendelix.navigation.R.string.challenges_sponsoredby_multiple), hPadding, vPadding)

            val rowView = LinearLayout(context)
            rowView.orientation = LinearLayout.HORIZONTAL
            rowView.setBackgroundColor(ContextCompat.getColor(rowView.context, R.color.oa_gray_f3))
            // The 16dp horizontal padding value is used here as the strip's top and bottom
            // padding.
            rowView.setPadding(0, hPadding, 0, hPadding)

            // Sponsors without an image id add nothing to the strip; if none has one, an empty
            // grey strip is still added below the header.
            challenge.sponsoredBy.forEach { sponsor ->
                sponsor.primaryImage?.id?.let { id ->
                    val imageView = createSponsorLogo(sponsor, greyBackground = true, padding = true)
                    rowView.addView(imageView, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                }
            }

            addView(rowView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }

    }

    /**
     * Children and shared elements are cleared before rebuilding so a rebind does not duplicate
     * sponsors. glideRequests is stored first because the logos load through it.
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, ooiDetailed: OoiDetailed) {

        if (ooiDetailed.type != OoiType.CHALLENGE || ooiDetailed !is Challenge) {
            return
        }

        this.glideRequests = glideRequests

        removeAllViews()
        sharedElements.clear()
        bindSponsors(ooiDetailed)

    }

    /**
     * Returns a new list that keeps the first pair for each transition name, in insertion order;
     * for example, two logos with the same image id give one entry.
     */
    override fun getSharedElements(vararg extras: Any?): MutableList<Pair<View, String>> {
        val transitionNames = hashSetOf<String?>()
        val result = arrayListOf<Pair<View, String>>()
        for (pair in sharedElements) {
            if (transitionNames.add(pair.second)) {
                result.add(pair)
            }
        }
        return result
    }

    /**
     * All three handlers call openOrganization on their container, so taps on the logo, the row
     * and the teaser behave the same.
     */
    companion object {
        fun onSponsorLogoClick(container: ChallengesSponsorsView, view: View) {
            container.openOrganization()
        }

        fun onSponsorRowClick(container: ChallengesSponsorsView, view: View) {
            container.openOrganization()
        }

        fun onTeaserClick(container: ChallengesSponsorsView, view: View) {
            container.openOrganization()
        }
    }
}
