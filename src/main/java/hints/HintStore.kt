package hints

import android.content.Context
import audioguide.FormatterFactory

/** The audio guide's introduction, shown until the user went through it. */
class HintStore(private val context: Context) {

    /** The introduction shows again. */
    fun reset() {
        FormatterFactory(context).isOnboardingCompleted = false
    }
}
