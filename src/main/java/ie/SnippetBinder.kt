package ie

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import formatting.OoiFormatter

/** A view that shows a snippet. */
interface SnippetBinder {
    fun bindSnippet(oax: OAX, glide: GlideRequests, formatter: OoiFormatter, ooiSnippet: OoiSnippet)
}
