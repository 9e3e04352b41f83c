/*
 * Maps the top value of a DangerLevels to a localized danger label, which is used as an icon's
 * content description.
 */
package app.comments.ui

import android.content.Context
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.DangerLevels
import com.zendelix.skyline.R as LR

object DangerLevelText {

    /**
     * Returns a string describing the top danger level in [dangerLevels].
     */
    fun describe(context: Context, dangerLevels: DangerLevels): String {
        // Only 1 to 5 have their own strings; 0, negative or higher values fall back to the
        // unknown string.
        return when (dangerLevels.top) {
            1 -> context.getString(R.string.avalanche_dangerLevel_1)
            2 -> context.getString(R.string.avalanche_dangerLevel_2)
            3 -> context.getString(R.string.avalanche_dangerLevel_3)
            4 -> context.getString(R.string.avalanche_dangerLevel_4)
            5 -> context.getString(R.string.avalanche_dangerLevel_5)
            else -> context.getString(LR.string.unknown)
        }
    }

}
