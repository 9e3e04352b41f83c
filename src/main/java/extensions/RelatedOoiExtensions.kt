package extensions

import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** The reference to this content that related contents (comments, tasks) point at. */
fun OoiSnippet.toRelatedOoi(): RelatedOoi =
    RelatedOoi.builder().id(id).title(title).type(type).category(category).build()
