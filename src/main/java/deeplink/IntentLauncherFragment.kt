package deeplink

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
        return createToolbarPage(Button(requireContext()).apply {
            setText(R.string.intent_launcher_open)
            setOnClickListener { launch() }
        })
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
