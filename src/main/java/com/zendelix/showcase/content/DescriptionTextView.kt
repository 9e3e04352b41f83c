package com.zendelix.showcase.content

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text of a content or profile description, with its links tappable. */
open class DescriptionTextView(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context!!, attrs) {

    init {
        movementMethod = LinkMovementMethod.getInstance()
    }
}
