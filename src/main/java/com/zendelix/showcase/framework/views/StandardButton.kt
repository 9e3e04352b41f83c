package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * The app's button. Made in code, it takes its look from the style resource given as the third
 * argument; inflated, from its XML attributes and the theme's button style.
 */
open class StandardButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleRes: Int = 0
) : Button(context, attrs, if (defStyleRes == 0) android.R.attr.buttonStyle else 0, defStyleRes)
