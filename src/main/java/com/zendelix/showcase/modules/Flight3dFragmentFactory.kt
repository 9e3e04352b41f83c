/*
 * newInstance packs a content id and an optional title into the arguments. The fragment then makes
 * a JavaScript-enabled WebView, asks FlightViewModel for the flight's URL, and loads it once it
 * arrives.
 */
package com.zendelix.showcase.modules

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.FlightViewModel
import com.zendelix.showcase.framework.AppFragment

/** The 3D flight along a tour: the project's flight page for the content, in a web view. */
object Flight3dFragmentFactory {

    @JvmStatic
    fun newInstance(id: String, title: String?): AppFragment = Flight3dFragment().apply {
        arguments = Bundle().apply {
            putString(ARG_ID, id)
            putString(AppFragment.ARG_TITLE, title)
        }
    }

    private const val ARG_ID = "ooi_id"

    class Flight3dFragment : AppFragment() {

        /**
         * The flight page needs JavaScript, hence the suppressed lint warning.
         */
        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val webView = WebView(requireContext()).apply {
                settings.javaScriptEnabled = true
                // Setting a plain WebViewClient keeps page navigation inside this web view instead
                // of handing it to another app.
                webViewClient = WebViewClient()
            }
            // Without an id, the empty web view is shown.
            val id = requireArguments().getString(ARG_ID) ?: return webView
            // The user asked for the flight, which approves its creation.
            ViewModelProvider(this).get(FlightViewModel::class.java).loadFlightUrl(id, true)
                .observe(viewLifecycleOwner) { url -> url?.let { webView.loadUrl(it) } }
            return webView
        }
    }
}
