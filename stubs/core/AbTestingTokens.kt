// Stand-in for the A/B testing service's installation token (the service's SDK is not served
// here): no A/B testing service runs, so there is no token.
package core

import android.content.Context
import util.SingletonHolder

class AbTestingTokens private constructor(context: Context) {

    fun interface TokenListener {
        fun onToken(token: String?)
    }

    /** Hands over the installation's A/B testing token: none without the service. */
    fun fetchToken(listener: TokenListener) = listener.onToken(null)

    companion object {
        @JvmField
        val holder = object : SingletonHolder<AbTestingTokens, Context>(::AbTestingTokens) {}
    }
}
