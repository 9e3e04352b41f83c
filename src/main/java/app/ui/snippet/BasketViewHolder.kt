/*
 * Binds a basket snippet into a card. It hides the region and category header views and styles the
 * image with the basket's background colour and an icon chosen by its id. It then fills in the
 * entry count, last-modified date and author. For baskets that are neither built-in nor owned, it
 * shows a follower count whose style and click action depend on whether the basket is starred
 * locally. Clicks become SnippetActions on the listener captured in onBoundData, which is read
 * only at click time.
 */
package app.ui.snippet

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import app.list.decor.SnippetAction
import app.list.decor.SnippetActionListener

import text.LocalizedText

import utils.ColorFormatter

class BasketViewHolder(
    contentView: ConstraintLayout
) : SnippetViewHolder(contentView) {

    /**
     * Set by onBoundData. The star click handlers read it when clicked, so a listener that is
     * still null makes those clicks do nothing.
     */
    private var listener: SnippetActionListener? = null

    /**
     * These three image views and the region, category and separator texts are looked up from
     * contentView's root view, so they may lie outside contentView itself. Each may be null and is
     * touched only through safe calls.
     */
    private val imageView: ImageView? = contentView.rootView.findViewById(R.id.image)

    private val imageOverlayView: ImageView? = contentView.rootView.findViewById(R.id.image_overlay)

    private val imageCategoryView: ImageView? = contentView.rootView.findViewById(R.id.image_category)

    private val regionText: TextView? = contentView.rootView.findViewById(R.id.text_region)

    private val categoryText: TextView? = contentView.rootView.findViewById(R.id.text_category)

    private val separatorText: TextView? = contentView.rootView.findViewById(R.id.text_separator)

    private val entriesText: TextView? = contentView.findViewById(R.id.text_entries)

    private val lastUpdatedText: TextView? = contentView.findViewById(R.id.text_last_updated)

    private val authorText: TextView? = contentView.findViewById(R.id.text_author)

    private val starredCountText: TextView? = contentView.findViewById(R.id.text_starred_count)

    private val teaserText: TextView? = contentView.findViewById(R.id.text_teaser)

    override fun handle(basketSnippet: BasketSnippet) {
        super.handle(basketSnippet)

        regionText?.visibility = View.GONE
        separatorText?.visibility = View.GONE
        categoryText?.visibility = View.GONE

        imageView?.setBackgroundColor(ColorFormatter.parseColor(basketSnippet.backgroundColor))
        imageOverlayView?.visibility = View.VISIBLE

        // Built-in baskets get fixed overlay icons matched by localId, and every other id falls
        // back to the generic list icon.
        when (basketSnippet.id) {
            BasketsRepository.BasketId.MY_MAP.localId -> {
                imageOverlayView?.setImageResource(R.drawable.ic_my_map_white_48dp)
            }
            BasketsRepository.BasketId.DONE.localId -> {
                imageOverlayView?.setImageResource(R.drawable.ic_checkmark_white_48dp)
            }
            BasketsRepository.BasketId.PLANNED.localId -> {
                imageOverlayView?.setImageResource(R.drawable.ic_eye_white_48dp)
            }
            BasketsRepository.BasketId.DEFAULT.localId -> {
                imageOverlayView?.setImageResource(R.drawable.ic_bookmark_white_48dp)
            }
            else -> {
                imageOverlayView?.setImageResource(R.drawable.ic_list_48dp)
            }
        }

        // The plural form follows the item count, so 1 item and 3 items select different
        // entry_quantity strings.
        entriesText?.text = LocalizedText.fromPlural(context, R.plurals.entry_quantity, basketSnippet.items.size).build()

        imageCategoryView?.visibility = View.GONE

        // A missing meta, timestamp or lastModifiedAt hides the line explicitly rather than
        // leaving text from an earlier binding visible.
        val lastModifiedAt = basketSnippet.meta?.timestamp?.lastModifiedAt
        if (lastModifiedAt != null) {
            lastUpdatedText?.visibility = View.VISIBLE
            lastUpdatedText?.text =
                LocalizedText.create(context, R.string.snippet_updated)
                    .arg(dateFormatter.parse(lastModifiedAt).format(131092))
                    .build()
        } else {
            lastUpdatedText?.visibility = View.GONE
        }

        // The author name is used when the source id is "1011" or the source name is null or
        // blank; otherwise the source name wins. For example, a blank source name and author "A"
        // give "A". A null result hides the author line.
        val author = if (basketSnippet.meta?.source?.id == "1011" ||
            basketSnippet.meta?.source?.name.isNullOrBlank()
        ) {
            basketSnippet.meta?.author?.name
        } else {
            basketSnippet.meta?.source?.name
        }

        if (author != null) {
            authorText?.visibility = View.VISIBLE
            authorText?.text = LocalizedText.create(context, R.string.by_publisher).arg(author).build()
        } else {
            authorText?.visibility = View.GONE
        }

        val repositoryManager = RepositoryManager.instance(context)

        // The follower count is shown only when asBasketId finds no built-in BasketId for the id
        // and the repository utils do not report the basket as owned content.
        if (BasketsRepository.BasketId.asBasketId(basketSnippet.id) == null
            && !repositoryManager.utils().isOwnedContent(basketSnippet)
        ) {
            starredCountText?.visibility = View.VISIBLE
            // A basket without community info counts as 0 followers.
            val starredCount = basketSnippet.getCommunityInfo()?.starredCount ?: 0
            starredCountText?.text = integerToString(starredCount)
            starredCountText?.contentDescription =
                LocalizedText.create(context, R.string.count_follower)
                    .arg(integerToString(starredCount))
                    .build()

            // The repository's local starred state drives the style and click action, while
            // starredByLoggedInUser reflects the snippet's own data. When the two disagree, the
            // shown count is shifted by one to match the local state.
            if (repositoryManager.starredBaskets.isStarred(basketSnippet)) {
                starredCountText?.background?.setColorFilter(
                    ContextCompat.getColor(context, R.color.oa_gray_3f),
                    PorterDuff.Mode.MULTIPLY
                )
                starredCountText?.let {
                    TextViewCompat.setCompoundDrawableTintList(
                        it,
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.oa_white))
                    )
                }
                starredCountText?.setTextColor(ContextCompat.getColor(context, R.color.oa_white))
                starredCountText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_starred_12dp,
                    0,
                    0,
                    0
                )

                starredCountText?.setOnClickListener { onUnstarClick(this, basketSnippet, it) }

                // For example, a count of 5 that the snippet does not mark as starred by the user,
                // but that is starred locally, shows 6.
                if (!basketSnippet.starredByLoggedInUser()) {
                    starredCountText?.text = integerToString(starredCount + 1)
                    starredCountText?.contentDescription =
                        LocalizedText.create(context, R.string.count_follower)
                            .arg(integerToString(starredCount + 1))
                            .build()
                }
            } else {
                starredCountText?.background?.setColorFilter(
                    ContextCompat.getColor(context, R.color.oa_white),
                    PorterDuff.Mode.MULTIPLY
                )
                starredCountText?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_starred_outline_12dp,
                    0,
                    0,
                    0
                )
                starredCountText?.let {
                    TextViewCompat.setCompoundDrawableTintList(
                        it,
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.oa_gray_27))
                    )
                }
                starredCountText?.setTextColor(ContextCompat.getColor(context, R.color.oa_gray_27))

                // Clicking an unstarred basket asks the listener to star it.
                starredCountText?.setOnClickListener { onStarClick(this, basketSnippet, it) }

                // This mirrors the starred branch: with a count of 5, where the snippet says the
                // user starred it but the repository says not, 5 - 1 = 4 is shown.
                if (basketSnippet.starredByLoggedInUser()) {
                    starredCountText?.text = integerToString(starredCount - 1)
                    starredCountText?.contentDescription =
                        LocalizedText.create(context, R.string.count_follower)
                            .arg(integerToString(starredCount - 1))
                            .build()
                }
            }
        } else {
            // Built-in or owned baskets show no follower count.
            starredCountText?.visibility = View.GONE
        }

        bindTeaser(teaserText, basketSnippet.teaserText)
    }

    override fun onBoundData(listener: SnippetActionListener?) {
        super.onBoundData(listener)

        this.listener = listener
    }

    /**
     * Baskets never display a community rating.
     */
    override fun hasCommunityRating(snippet: OoiSnippet): Boolean {
        return false
    }

    // Listeners

    private fun onUnstarClick(holder: BasketViewHolder, snippet: BasketSnippet, v: View) {
        holder.listener?.onSnippetAction(snippet, SnippetAction.BASKET_UNSTAR)
    }

    private fun onStarClick(holder: BasketViewHolder, snippet: BasketSnippet, v: View) {
        holder.listener?.onSnippetAction(snippet, SnippetAction.BASKET_STAR)
    }

}
