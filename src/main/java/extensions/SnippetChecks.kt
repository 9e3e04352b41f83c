package extensions

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData

/** Whether the snippet is an other-snippet whose data is of the type (a buddy, a location, ...). */
fun isOtherSnippetType(snippet: OoiSnippet?, type: OtherSnippetData.Type): Boolean =
    (snippet as? OtherSnippet)?.data?.type == type
