package com.zendelix.showcase.content

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat

import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.signature.ObjectKey
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.api.staticmap.StaticMapImage
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import extensions.getCreditResId

import text.LocalizedText

import images.ImageUrls.SharedElementProvider

import utils.AppSettings
import utils.setTextIfAvailable

import java.util.ArrayList
import java.util.Locale

/**
 * Also supplies its image and count badge as shared elements for screen transitions.
 */
open class PrimaryImageView : ConstraintLayout, SharedElementProvider {

    lateinit var image: ImageView
    private lateinit var iconOverlay: ImageView
    private lateinit var textImageCount: TextView
    lateinit var textAuthor: TextView
    /**
     * Set true by each loadImage that reaches Glide; bindImages reads and clears it, and
     * updateImage leaves it set.
     */
    private var imageLoading = false
    private var showImageCount = false
    private var showCopyright = false
    /**
     * Zero means "not set" for both resource ids; the getters below replace zero with a fallback.
     */
    private var placeHolderResId = 0
    private var errorImageResId = 0

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.view_primary_image, this)

        showImageCount = true
        showCopyright = true

        image = findViewById(R.id.primary_image_image)
        iconOverlay = findViewById(R.id.primary_image_icon_overlay)
        AppSettings.applyImageStyle(image)
        textImageCount = findViewById(R.id.primary_image_text_image_count)
        textImageCount.visibility = View.GONE
        textAuthor = findViewById(R.id.primary_image_text_author)

        // INVISIBLE rather than GONE keeps the space reserved so the layout does not jump when
        // bindImages makes it visible.
        if (!isInEditMode) {
            visibility = View.INVISIBLE
        }

        // Add ripple effect
        val outValue = TypedValue()
        // Resolves the theme's selectable background to a resource id and sets it as the image
        // foreground to give a touch ripple.
        this.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        val attributeResourceId: Int = outValue.resourceId
        image.foreground = ContextCompat.getDrawable(this.context, attributeResourceId)
    }

    private fun loadImage(glideRequests: GlideRequests?, staticMapId: String?, lastModified: String?, imageId: String?) {
        // Primary image
        if (glideRequests == null) return

        imageLoading = true

        // An image id takes priority: the full-size image loads with its icon-size version as a
        // quick thumbnail. Without one, the static map for staticMapId loads with no thumbnail.
        var request = glideRequests.load(
                if (imageId != null)
                    OAImage.builder(imageId).max().build()
                else
                    StaticMapImage.builder(staticMapId).max().build()
        )
                .thumbnail(if (imageId != null) glideRequests.load(OAImage.builder(imageId).icon().build()) else null)
                .priority(Priority.LOW)
                .transition(DrawableTransitionOptions.withCrossFade())
        // Only static maps get a cache signature, so a changed lastModified value forces Glide to
        // refetch the map instead of serving the cached one.
        if (lastModified != null && imageId == null) {
            request = request.signature(ObjectKey(lastModified))
        }
        // Placeholder and error drawables are resolved here at each load, so setter changes apply
        // only to later loads.
        request
                .placeholder(getPlaceHolderResId())
                .error(getErrorImageResId())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image)
    }

    /**
     * Rebuilds the count badge, overlay, image and credit from scratch each call; iconImageId is
     * not read.
     */
    open fun bindImages(
            glideRequests: GlideRequests?,
            staticMapId: String?,
            lastModified: String?,
            primaryImageId: String?,
            iconImageId: String?,
            allImages: List<Image>?,
            icon: Int
    ) {
        // Shown on every bind, including when no image or map id is given.
        visibility = View.VISIBLE

        // Image count
        if (allImages == null || allImages.isEmpty() || allImages.size <= 1 || !showImageCount) {
            textImageCount.visibility = View.GONE
        } else {
            textImageCount.visibility = View.VISIBLE
            // The badge shows the plain count, e.g. three images give "3"; one image or fewer
            // keeps it hidden.
            val countText = String.format(Locale.getDefault(), "%d", allImages.size)
            textImageCount.text = countText
        }

        // Icon image
        if (icon != 0) {
            // An icon of 0 means no overlay. A non-zero icon shows the overlay, and a later bind
            // with an icon of 0 hides it.
            iconOverlay.setImageDrawable(ResourcesCompat.getDrawable(resources, icon, null))
            iconOverlay.visibility = View.VISIBLE
        } else {
            iconOverlay.visibility = View.GONE
        }

        // Primary image
        if (!imageLoading) {
            // Normally runs on every bind; it is skipped only when a prior updateImage left
            // imageLoading true, and the reset below makes the next bind load again.
            loadImage(glideRequests, staticMapId, lastModified, primaryImageId)
        }
        imageLoading = false

        // Default credit template, replaced by the primary image's own credit template when that
        // image is found.
        @StringRes var resource = R.string.photo_credit
        val strings = ArrayList<String>()
        // The credit comes from the image whose id matches primaryImageId and which carries the
        // IS_PRIMARY relation; an id match without that relation yields no credit here.
        if (primaryImageId != null) {
            // show primary image credit
            primaryImageId.let { imageId ->
                allImages?.firstOrNull { image ->
                    imageId == image.id && image.hasRelation(ImageSnippet.Relation.IS_PRIMARY)
                }?.let { image ->
                    strings.addAll(getCreditTexts(image))
                    resource = image.getCreditResId()
                }
            }
        } // else do not show a primary image credit

        if (showCopyright) {
            if (allImages != null && allImages.isNotEmpty()) {

                // Only fill in a credit if there is not one for a primary image available.
                if (strings.isEmpty()) {
                    // Falls back to the first image's credits, also when the primary image was
                    // found but had no author, licence or source; the template chosen from the
                    // primary image is kept.
                    getCreditTexts(allImages[0]).let { strings.addAll(it) }
                }

                // For example, author "A" and licence "CC" give "A, CC", which becomes the
                // argument of the credit template.
                val copyright = TextUtils.join(", ", strings)
                if (strings.isNotEmpty()) {
                    val localized = LocalizedText.create(context, resource)
                    val result = localized.arg(copyright).build()
                    // The author line is shown only when setTextIfAvailable reports that text was
                    // set; otherwise it stays INVISIBLE, keeping its space.
                    if (textAuthor.setTextIfAvailable(result)) {
                        textAuthor.visibility = View.VISIBLE
                    } else {
                        textAuthor.visibility = View.INVISIBLE
                    }
                } else {
                    textAuthor.visibility = View.INVISIBLE
                }

            } else {
                textAuthor.visibility = View.INVISIBLE
            }
        } else {
            textAuthor.visibility = View.GONE
        }

    }

    /**
     * Bind model data to the [PrimaryImageView] without an icon overlay.
     *
     * Shows a static map or an uploaded image and an image count.
     * A default image is displayed during load, which can be defined via [setPlaceHolderResId].
     */
    fun bindImagesWithoutIcon(
            glideRequests: GlideRequests?,
            staticMapId: String?,
            lastModified: String?,
            primaryImageId: String?,
            allImages: List<Image>?
    ) {
        // Icon 0 hides the overlay, so a view bound earlier with an icon loses it.
        bindImages(glideRequests, staticMapId, lastModified, primaryImageId, null, allImages, 0)
    }

    /**
     * Does nothing without a primary image id, so it cannot switch to a static map; the
     * imageLoading flag it leaves set makes the next bindImages skip its own load.
     */
    open fun updateImage(glideRequests: GlideRequests, staticMapId: String?, lastModified: String?, primaryImageId: String?) {
        if (primaryImageId != null) {
            visibility = View.VISIBLE
            loadImage(glideRequests, staticMapId, lastModified, primaryImageId)
        }
    }

    fun getShowCopyright(): Boolean {
        return showCopyright
    }

    /**
     * Changes visibility right away, but the next bindImages may still set the line to INVISIBLE
     * when no credit text exists.
     */
    fun setShowCopyright(showCopyright: Boolean) {
        if (showCopyright) {
            textAuthor.visibility = View.VISIBLE
        } else {
            textAuthor.visibility = View.GONE
        }
        this.showCopyright = showCopyright
    }

    /**
     * Takes effect at once; the next bind still hides the badge when there are one or fewer
     * images.
     */
    fun setShowImageCount(showImageCount: Boolean) {
        if (showImageCount) {
            textImageCount.visibility = View.VISIBLE
        } else {
            textImageCount.visibility = View.GONE
        }
        this.showImageCount = showImageCount
    }

    /**
     * Only views that have a transition name are returned, so the list can be empty; the extras
     * arguments are not read.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        val result = mutableListOf<Pair<View, String>>()
        ViewCompat.getTransitionName(image)?.let {
            result.add(Pair(image, it))
        }
        ViewCompat.getTransitionName(textImageCount)?.let {
            result.add(Pair(textImageCount, it))
        }
        return result
    }

    private fun getErrorImageResId(): Int {
        // Unset error drawable falls back to the placeholder, which itself falls back to the
        // default snippet icon, so with neither set both are that icon.
        return if (errorImageResId == 0) getPlaceHolderResId() else errorImageResId
    }

    fun setErrorImageResId(errorImageResId: Int) {
        this.errorImageResId = errorImageResId
    }

    private fun getPlaceHolderResId(): Int {
        return if (placeHolderResId == 0) R.drawable.ic_image_snippet_fg_48dp else placeHolderResId
    }

    fun setPlaceHolderResId(placeHolderResId: Int) {
        this.placeHolderResId = placeHolderResId
    }

    /**
     * Collects author name, short licence title and source name in that order, skipping any that
     * are missing; an image with only author and source gives two entries.
     */
    protected fun getCreditTexts(image: Image): List<String> {
        val out = ArrayList<String>()

        val authorName = image.meta?.author?.name
        if (authorName != null) {
            out.add(authorName)
        }

        val licenseShort = image.meta?.license?.shortTitle
        if (licenseShort != null) {
            out.add(licenseShort)
        }

        val sourceName = image.meta?.source?.name
        if (sourceName != null) {
            out.add(sourceName)
        }

        return out
    }
}
