package app.compass

import android.content.Context
import androidx.annotation.StringRes
import com.zendelix.navigation.R

/** The four cardinal directions with their localized one-letter labels. */
enum class CompassDirection(@StringRes private val labelRes: Int) {
    NORTH(R.string.compass_north),
    EAST(R.string.compass_east),
    SOUTH(R.string.compass_south),
    WEST(R.string.compass_west);

    fun label(context: Context): String = context.getString(labelRes)
}
