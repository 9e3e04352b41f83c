package utils

import android.text.Editable
import android.text.TextWatcher

/** A [TextWatcher] for those that only need the text after each change. */
abstract class TextWatcherAdapter : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) = onAfterTextChanged(s)

    abstract fun onAfterTextChanged(editable: Editable)
}
