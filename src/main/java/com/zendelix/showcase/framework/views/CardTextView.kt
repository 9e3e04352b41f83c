/*
 * Puts an ImageView and a TextView side by side in a vertically centred row inside the card. The
 * icon starts hidden and appears only when setImageResource gets a non-zero id. The other setters
 * pass straight through to the text view, which is also public for direct access.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView

/** A card with an optional icon in front of a text, used as a floating button over the map. */
class CardTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CardView(context, attrs) {

    private val imageView = ImageView(context)
    val textView = TextView(context)

    init {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(imageView)
            addView(textView)
        }
        // Starting hidden keeps a text-only card from leaving an empty gap for the icon.
        imageView.visibility = GONE
        addView(row)
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    fun setText(@StringRes text: Int) {
        textView.setText(text)
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    /** 0 hides the icon. */
    fun setImageResource(@DrawableRes drawable: Int) {
        imageView.setImageResource(drawable)
        // Visibility follows the id, so passing 0 after an icon was shown hides it again.
        imageView.visibility = if (drawable != 0) VISIBLE else GONE
    }

    fun setTextPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // The padding goes on the text view, not the card, so it changes only the space around the
        // text.
        textView.setPadding(left, top, right, bottom)
    }

    fun setTextMaxWidth(width: Int) {
        textView.maxWidth = width
    }
}
