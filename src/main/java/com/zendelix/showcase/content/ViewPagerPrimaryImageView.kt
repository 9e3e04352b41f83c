package com.zendelix.showcase.content

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.signature.ObjectKey
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.api.staticmap.StaticMapImage
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Image
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/**
 * The picture header of a detail page: the content's images in a swipeable pager, starting at the
 * primary image, with an optional badge in the corner. A tap on a page reports its position.
 */
open class ViewPagerPrimaryImageView : ConstraintLayout {

    private var requests: GlideRequests? = null

    /** The request manager that the detail page hands in before it binds. */
    val glideRequests: GlideRequests?
        get() = requests

    fun setGlideRequests(glideRequests: GlideRequests?) {
        requests = glideRequests
    }

    /** Shown for a page whose image fails to load, and for a header without any image. */
    @DrawableRes
    var errorImageResId: Int = R.drawable.ic_image_snippet_fg_48dp

    private val pager = ViewPager(context)
    private val badge = ImageView(context)
    private var itemClickListener: ((Int) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        pager.id = View.generateViewId()
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        badge.visibility = View.GONE
        addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topToTop = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        })
    }

    fun setItemClickListener(listener: ((Int) -> Unit)?) {
        itemClickListener = listener
    }

    /** The header before the details are loaded: the content's static map. */
    open fun showOoi(
        glideRequests: GlideRequests,
        ooiId: String,
        subtitle: String?,
        type: OoiType,
        title: String?,
        location: ApiLocation?
    ) {
        loadImage(glideRequests, ooiId, subtitle, title)
    }

    /** One page with the static map of [ooiId], described by its title and subtitle. */
    fun loadImage(glideRequests: GlideRequests, ooiId: String, subtitle: String?, title: String?) {
        visibility = View.VISIBLE
        contentDescription = listOfNotNull(title, subtitle).joinToString(", ")
        setPages(listOf(Page(null, ooiId)), 0, glideRequests, null)
    }

    /**
     * The pages of [profileImages] (or of the one image [imageId], else [failbackImageId]), opened
     * at [imageId]; [changedByClientAt] keys the cache, so an edited image loads again.
     */
    fun showPrimaryImage(
        glideRequests: GlideRequests?,
        ooiId: String?,
        changedByClientAt: String?,
        imageId: String?,
        failbackImageId: String?,
        profileImages: List<Image>?,
        @DrawableRes badgeRes: Int
    ) {
        visibility = View.VISIBLE
        val startId = imageId ?: failbackImageId
        val ids = profileImages?.mapNotNull { it.id }?.takeIf { it.isNotEmpty() } ?: listOfNotNull(startId)
        val pages = ids.map { Page(it, null) }.ifEmpty { listOf(Page(null, null)) }
        setPages(pages, ids.indexOf(startId).coerceAtLeast(0), glideRequests, changedByClientAt)

        if (badgeRes != 0) {
            badge.setImageResource(badgeRes)
            badge.visibility = View.VISIBLE
        } else {
            badge.visibility = View.GONE
        }
    }

    private fun setPages(pages: List<Page>, start: Int, glideRequests: GlideRequests?, signature: String?) {
        pager.adapter = PageAdapter(pages, glideRequests, signature)
        pager.currentItem = start
    }

    /** An uploaded image, or else the static map of a content object; neither shows the error image. */
    private class Page(val imageId: String?, val staticMapId: String?)

    private inner class PageAdapter(
        private val pages: List<Page>,
        private val glideRequests: GlideRequests?,
        private val signature: String?
    ) : PagerAdapter() {

        override fun getCount(): Int = pages.size

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setOnClickListener { itemClickListener?.invoke(position) }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val page = pages[position]
            val model: Any? = when {
                page.imageId != null -> OAImage.builder(page.imageId).max().build()
                page.staticMapId != null -> StaticMapImage.builder(page.staticMapId).max().build()
                else -> null
            }
            if (model == null || glideRequests == null) {
                imageView.setImageResource(errorImageResId)
            } else {
                var request = glideRequests.load(model).error(errorImageResId)
                    .transition(DrawableTransitionOptions.withCrossFade())
                if (signature != null) {
                    request = request.signature(ObjectKey(signature))
                }
                request.into(imageView)
            }
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }

    companion object {

        /** The image marked as primary, else the first one; null for none. */
        @JvmStatic
        fun findId(images: List<Image>?): Image? =
            images?.firstOrNull { it.hasRelation(ImageSnippet.Relation.IS_PRIMARY) } ?: images?.firstOrNull()
    }
}
