package deeplink

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment

/**
 * A menu entry that another app shows (argument "intent", such as a web page in the browser): the
 * intent starts when the entry is first opened, and the screen offers to start it again.
 */
class IntentLauncherFragment : AppFragment() {

    private val intent: Intent?
        @Suppress("DEPRECATION")
        get() = arguments?.getParcelable("intent")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) launch()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val toolbar = Toolbar(context).apply { setBackgroundResource(R.color.customer_colors__app_bar) }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(android.R.color.white)
            addView(toolbar)
            addView(Button(context).apply {
                setText(R.string.intent_launcher_open)
                setOnClickListener { launch() }
            })
        }
        setupToolbar(toolbar)
        setupRootView(root)
        return root
    }

    private fun launch() {
        val intent = intent ?: return
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // no app on the device handles it; the screen stays
        }
    }
}
