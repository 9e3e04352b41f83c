package app.base

import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.AppFragment

/** A screen that shows platform content; it keeps one SDK entry for its loads ([oax]). */
open class ContentFragment : AppFragment() {

    private var oax: OAX? = null

    /** The SDK entry of this screen, made at the first use. */
    fun oax(): OAX = oax ?: OAX(requireContext()).also { oax = it }

    override fun onDestroy() {
        oax?.cancel()
        oax = null
        super.onDestroy()
    }
}
