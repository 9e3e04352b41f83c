package snippets

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData

object SnippetUtils {

    /** Whether the snippet is an "other" snippet (buddy beacon, …) whose data has the [type]. */
    @JvmStatic
    fun isOtherSnippetOfType(snippet: OoiSnippet?, type: OtherSnippetData.Type): Boolean =
        (snippet as? OtherSnippet)?.data?.type == type
}
