package extensions

import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.feed.SnippetFeedItem
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** The content a feed item shows as a card: a snippet item's content; other items show none. */
fun FeedItem.toOoiSnippet(): OoiSnippet? = (this as? SnippetFeedItem)?.content
