package app.extensions

import com.zendelix.sdk.objects.feed.CommentFeedItem
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.feed.SnippetFeedItem
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** The content a feed item is about (a snippet's content, a comment); null for the other kinds. */
fun FeedItem.toSnippet(): OoiSnippet? = when (this) {
    is SnippetFeedItem -> content
    is CommentFeedItem -> comment
    else -> null
}
