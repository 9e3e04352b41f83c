package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** A floating action button that takes the normal or mini size to fit the screen it is on. */
class AutoSizeFloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FloatingActionButton(context, attrs) {

    init {
        size = SIZE_AUTO
    }
}
