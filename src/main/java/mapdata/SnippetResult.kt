package mapdata

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** The snippets a map screen loaded for its sheet. */
class SnippetResult(val snippets: List<OoiSnippet>)
