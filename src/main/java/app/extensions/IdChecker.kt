package app.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

/** Content ids and coordinate values as the detail pages show them. */
object IdChecker {

    /** Content ids are numbers; any other page name is a name to look up. */
    @JvmStatic
    fun isId(value: String?): Boolean = !value.isNullOrEmpty() && value.all { it.isDigit() }

    /** Puts a coordinate value on the clipboard, so it can be pasted into another app, and says so. */
    @JvmStatic
    fun openCoordinate(value: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(value, value))
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
    }
}
