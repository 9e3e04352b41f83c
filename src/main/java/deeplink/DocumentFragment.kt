/*
 * Shows one document of a content in a WebView: the JSON in its argument is read into a Document,
 * and that document's URL is loaded.
 */
package deeplink

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.showcase.framework.BaseFragment

/** One document of a content (its "argument_document"), shown from its URL. */
class DocumentFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        // With a WebViewClient set, the pages that links lead to load inside this view instead of
        // in another app.
        webView.webViewClient = WebViewClient()
        // If there is no argument, or the document has no URL, the page stays empty.
        arguments?.getString(ARG_DOCUMENT)
            ?.let { ObjectMappers.getSharedMapper().readValue(it, object : TypeReference<Document>() {}) }
            ?.url?.let { webView.loadUrl(it) }
        return webView
    }

    companion object {
        private const val ARG_DOCUMENT = "argument_document"
    }
}
