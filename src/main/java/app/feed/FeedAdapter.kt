/*
 * FeedAdapter turns feed items into list rows. getItemViewType reports each item's type ordinal,
 * and onCreateViewHolder uses it to build one of three holders: a follow view, a for-you view, or
 * a generic item view for every other type. On each bind, onBindViewHolder wires the holder's
 * click hooks to companion handlers. Each handler pulls the clicked object out of the item and
 * passes it to the single listener field, and does nothing while that field is null. Diffing
 * treats a row as unchanged when its action time and snippet last-modified timestamp both match.
 */
package app.feed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemAdapter
import app.extensions.toSnippet
import app.feed.views.FeedItemView
import app.feed.views.FollowFeedView
import app.feed.views.ForYouFeedView
import formatting.OoiFormatter
import app.gallery.ImageGallery
import app.list.BaseItemAdapter
import app.list.decor.SnippetAction
import app.list.decor.SnippetActionListener
import listviews.SnippetProvider
import utils.StringUtils
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.feed.ChronicleActor
import com.zendelix.sdk.objects.feed.CommentFeedItem
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.framework.BaseFragment

/**
 * Adapter that takes [FeedItem]s and shows each one in a view matching its type.
 */
class FeedAdapter internal constructor(
    private val fragment: BaseFragment,
    private val useDifferentColors: Boolean
) : BaseItemAdapter<FeedItem>(fragment, null) {

    /**
     * Callbacks the host supplies; the companion handlers call them through the adapter's listener
     * field.
     */
    interface Listener {
        fun onOrganizationClicked(organization: OrganizationSnippet)
        fun onActorClicked(actor: ChronicleActor)
        fun onCommentClicked(comment: Comment)
        fun onImagesClicked(images: List<Image>, index: Int)
        fun onFeedItemClicked(feedItem: FeedItem)
        fun onSnippetAction(feedItem: FeedItem, ooiSnippet: OoiSnippet, action: SnippetAction)
    }

    class FeedItemDiffCallback<T : FeedItem?> : ItemAdapter.DiffCallback<T> {

        /**
         * Both values are read through safe calls, so an item with no header or snippet yields
         * null for them. Example: equal action times but a newer lastModifiedAt return false, so
         * the row is bound again.
         */
        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
            val oldDate = oldItem?.header?.actionTime
            val newDate = newItem?.header?.actionTime

            val oldLastModifiedAt = oldItem?.toSnippet()?.meta?.timestamp?.lastModifiedAt
            val newLastModifiedAt = newItem?.toSnippet()?.meta?.timestamp?.lastModifiedAt

            return StringUtils.areEqual(oldDate, newDate) && StringUtils.areEqual(oldLastModifiedAt, newLastModifiedAt)
        }

    }

    var listener: Listener? = null

    /**
     * One Glide request manager tied to the fragment, passed to every holder's bind.
     */
    private val glideRequests: GlideRequests = OAGlide.with(fragment)

    init {
        // Installed at construction, so every later diff of this adapter uses the action-time and
        // last-modified comparison.
        setDiffCallback(FeedItemDiffCallback())
    }

    /**
     * i is the ordinal returned by getItemViewType. A WHO_TO_FOLLOW item gets a FollowFeedView, a
     * FOR_YOU item gets a ForYouFeedView, and any other ordinal, comment items included, gets a
     * FeedItemView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return when {
            i == FeedItem.Type.WHO_TO_FOLLOW_FEED_ITEM.ordinal -> {
                val view = FollowFeedView(parent.context, fragment)
                WhoToFollowViewHolder(view)
            }
            i == FeedItem.Type.FOR_YOU_FEED_ITEM.ordinal -> {
                val view = ForYouFeedView(parent.context, fragment)
                ForYouViewHolder(view)
            }
            else -> {
                val view = FeedItemView(parent.context)
                SnippetViewHolder(view)
            }
        }
    }

    /**
     * Holders are recycled, so the listeners are set again on every bind. Each lambda captures the
     * current item, and this refers to the adapter, so a reused row reports its new item and not
     * the one it showed before.
     */
    override fun onBindViewHolder(item: FeedItem, viewHolder: RecyclerView.ViewHolder?) {
        when (viewHolder) {
            is SnippetViewHolder -> {
                viewHolder.setDifferentColorForNotifications(useDifferentColors)
                viewHolder.setDebugShowIds(isDebugShowIds)
                viewHolder.setAuthorClickListener { onAuthorClick(item, this, it) }
                viewHolder.setCommentClickListener { onCommentClick(item, this, it) }
                viewHolder.setImageClickListener { index -> onImageClick(item, this, index) }
                viewHolder.setFeedItemClickListener { onFeedItemClick(this, item, it) }
                viewHolder.setSnippetActionListener { snippet, action ->
                    onSnippetAction(this, item, snippet, action)
                }
                viewHolder.bind(oax(), glideRequests, formatter(), item)
            }
            is WhoToFollowViewHolder -> {
                viewHolder.bind(oax(), glideRequests, formatter(), item)
                // generateViewId returns a fresh id on each call, so the pager gets a new id on
                // every bind.
                viewHolder.setPagerId(View.generateViewId())
            }
            is ForYouViewHolder -> {
                viewHolder.bind(oax(), glideRequests, formatter(), item)
                viewHolder.setPagerId(View.generateViewId())
                viewHolder.setFeedItemClickListener { onForYouClick(this, item, it) }
            }
        }
    }

    /**
     * The view type is tied to the enum's declaration order, which must match the ordinals
     * compared in onCreateViewHolder.
     */
    override fun getItemViewType(item: FeedItem): Int {
        return item.type.ordinal
    }

    /**
     * Replaces any listener set before; this is equivalent to assigning the listener property
     * directly.
     */
    fun setItemClickListener(itemClickListener: Listener) {
        listener = itemClickListener
    }

    internal class WhoToFollowViewHolder(val view: FollowFeedView) : RecyclerView.ViewHolder(view) {

        fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, feedItem: FeedItem) {
            view.bindFeedItem(oa, glideRequests, formatter, feedItem)
        }

        fun setPagerId(pagerId: Int) {
            view.setPagerId(pagerId)
        }

    }

    internal class ForYouViewHolder(val view: ForYouFeedView) : RecyclerView.ViewHolder(view) {

        fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, feedItem: FeedItem) {
            view.bindFeedItem(oa, glideRequests, formatter, feedItem)
        }

        fun setPagerId(pagerId: Int) {
            view.setPagerId(pagerId)
        }

        fun setFeedItemClickListener(onFeedItemClickListener: View.OnClickListener) {
            view.setOnFeedItemClickListener(onFeedItemClickListener)
        }

    }

    class SnippetViewHolder(val view: FeedItemView) : RecyclerView.ViewHolder(view), SnippetProvider.Holder {

        /**
         * Holds the arguments of the last bind. It stays null until the first bind, so a refresh
         * before that does nothing.
         */
        private var rebind: (() -> Unit)? = null

        fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, feedItem: FeedItem) {
            view.bind(oa, glideRequests, formatter, feedItem)
            // The closure captures this bind's arguments, so refresh repeats exactly the latest
            // bind.
            rebind = { view.bind(oa, glideRequests, formatter, feedItem) }
        }

        /** Binds the row's item again (its times and states move on while the feed is shown). */
        override fun refresh() {
            rebind?.invoke()
        }

        fun setDebugShowIds(showIds: Boolean) {
            view.setDebugShowIds(showIds)
        }

        fun setAuthorClickListener(listener: View.OnClickListener?) {
            view.setOnAuthorClickListener(listener)
        }

        fun setCommentClickListener(listener: View.OnClickListener?) {
            view.setOnCommentClickListener(listener)
        }

        fun setImageClickListener(listener: ImageGallery.OnImageClickListener?) {
            view.setOnImageClickListener(listener)
        }

        fun setSnippetActionListener(listener: SnippetActionListener?) {
            view.setOnSnippetActionListener(listener)
        }

        fun setFeedItemClickListener(onFeedItemClickListener: View.OnClickListener) {
            view.setOnFeedItemClickListener(onFeedItemClickListener)
        }

        fun setDifferentColorForNotifications(differentColors: Boolean) {
            view.useDifferentColorForNotificationFeedItems = differentColors
        }

    }

    companion object {

        // Author
        private fun onAuthorClick(feedItem: FeedItem, feedAdapter: FeedAdapter, view: View?) {
            // An organization takes precedence over an actor. If the header or both fields are
            // null, the click is ignored.
            val header = feedItem.header
            val organization: OrganizationSnippet? = header?.chronicleOrganization
            val actor: ChronicleActor? = header?.chronicleActor
            if (organization != null) {
                feedAdapter.listener?.onOrganizationClicked(organization)
            } else if (actor != null) {
                feedAdapter.listener?.onActorClicked(actor)
            }
        }

        // Comment
        private fun onCommentClick(feedItem: FeedItem, feedAdapter: FeedAdapter, view: View?) {
            // Only comment items carry a comment, so clicks on other types are dropped before the
            // cast.
            if (feedItem.type != FeedItem.Type.COMMENT_FEED_ITEM) {
                return
            }
            // Returns quietly if the cast fails or the comment is null.
            val comment = (feedItem as? CommentFeedItem)?.comment ?: return
            feedAdapter.listener?.onCommentClicked(comment)
        }

        // Image
        private fun onImageClick(feedItem: FeedItem, feedAdapter: FeedAdapter, index: Int) {
            if (feedItem.type != FeedItem.Type.COMMENT_FEED_ITEM) {
                return
            }
            val comment = (feedItem as? CommentFeedItem)?.comment ?: return
            val images = comment.images
            // Drops out-of-range indexes. Example: with 3 images, index 3 or -1 is ignored and
            // indexes 0 to 2 are passed on.
            if (index < 0 || index >= images.size) {
                return
            }
            feedAdapter.listener?.onImagesClicked(images, index)
        }

        // Feed item
        private fun onFeedItemClick(feedAdapter: FeedAdapter, feedItem: FeedItem, view: View?) {
            // Forwards the whole item to the listener; the clicked view is not used.
            feedAdapter.listener?.onFeedItemClicked(feedItem)
        }

        // Snippet actions
        private fun onSnippetAction(
            feedAdapter: FeedAdapter, feedItem: FeedItem, ooiSnippet: OoiSnippet,
            action: SnippetAction
        ) {
            // Passes along the item together with the snippet and action chosen inside that row.
            feedAdapter.listener?.onSnippetAction(feedItem, ooiSnippet, action)
        }

        // For you items
        private fun onForYouClick(feedAdapter: FeedAdapter, feedItem: FeedItem, view: View?) {
            // For-you clicks use the same onFeedItemClicked callback as ordinary rows, so the
            // listener tells them apart only by the item's type.
            feedAdapter.listener?.onFeedItemClicked(feedItem)
        }

    }
}
