/*
 * Builds the emergency call screen in code: a toolbar, a centered text and a button. The text and
 * the button label both name the number from the string resources, and the button starts the dial
 * intent built from that number.
 */
package deeplink

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zendelix.navigation.R
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.AppFragment
import dimensions.DimensionUtils

/**
 * The emergency call screen of the drawer's footer: the emergency number and a button that opens
 * the phone's dialer with it.
 */
class EmergencyCallFragment : AppFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // 16 dp in pixels, used as the padding on all four sides of the text.
        val padding = DimensionUtils.dpToPx(context, 16f)
        // The number is read once, so the text, the button label and the dial intent all use the
        // same number.
        val number = getString(R.string.emergency_call_number)
        val toolbar = Toolbar(context).apply { setBackgroundResource(R.color.customer_colors__app_bar) }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(android.R.color.white)
            addView(toolbar)
            addView(TextView(context).apply {
                text = getString(R.string.emergency_call_text, number)
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
            })
            addView(Button(context).apply {
                text = getString(R.string.emergency_call_button, number)
                setOnClickListener { startActivity(IntentFactory.createDialIntent(number)) }
            })
        }
        // The toolbar and root are handed to AppFragment's setup only after both are built, so the
        // toolbar is already inside root.
        setupToolbar(toolbar)
        setupRootView(root)
        return root
    }
}
