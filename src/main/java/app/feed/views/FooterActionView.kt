/*
 * Shows a footer with an image, a text and a button, and forwards button clicks to a listener set
 * from outside. The constructor inflates the same layout for every mode, then init looks up the
 * views; any mode other than 5 is logged as not supported.
 */
package app.feed.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zendelix.showcase.framework.views.StandardButton

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import logging.Logger2

internal class FooterActionView(
   context: Context,
   attrs: AttributeSet?,
   private val mode: Int
) : ConstraintLayout(context, attrs) {
   private var imageView: ImageView? = null
   private var textView: TextView? = null
   private var actionButton: StandardButton? = null

   private var actionListener: OnClickListener? = null

   /**
    * The fields above must be declared before this block, since initializers run in declaration
    * order and would otherwise reset what init assigns.
    */
   init {
      if (mode == 5) {
         inflate(context, R.layout.footer_action_view, this)
      } else {
         inflate(context, R.layout.footer_action_view, this)
         Logger2.log("OoiSnippetFooterView.kt", "Mode $mode not supported yet.")
      }
      init()
   }

   private fun init() {
      if (mode == 5) {
         imageView = findViewById(com.huawei.wearengine.R.id.image)
         textView = findViewById(com.huawei.wearengine.R.id.text)
         actionButton = findViewById<StandardButton?>(R.id.button)?.apply {
            setOnClickListener { view ->
               onPrimaryActionClick(view)
            }
         }
      } else {
         imageView = findViewById(com.huawei.wearengine.R.id.image)
         textView = findViewById(com.huawei.wearengine.R.id.text)
         actionButton = findViewById<StandardButton?>(R.id.button)?.apply {
            setOnClickListener { view ->
               onActionClick(view)
            }
         }
         Logger2.log("OoiSnippetFooterView.kt", "Mode $mode not supported yet.")
      }
   }

   // region Listener

   private fun onPrimaryActionClick(view: View) {
      // The listener is read at click time, so setSnippetActionListener may be called before or
      // after the view is shown; a null listener makes clicks do nothing.
      actionListener?.onClick(view)
   }

   private fun onActionClick(view: View) {
      actionListener?.onClick(view)
   }

   fun setSnippetActionListener(actionListener: OnClickListener?) {
      this.actionListener = actionListener
   }

   // endregion
}
