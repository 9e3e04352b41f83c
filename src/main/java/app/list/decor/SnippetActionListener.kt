package app.list.decor

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * Listener interface for performing "actions" on a [OoiSnippet] element.
 *
 * See also:
 * * [SnippetActionHelper]
 */
fun interface SnippetActionListener {

    /**
     * Triggered with the [OoiSnippet] and the desired [SnippetAction].
     */
    fun onSnippetAction(snippet: OoiSnippet, action: SnippetAction)

}
