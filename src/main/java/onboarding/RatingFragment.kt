/*
 * Builds the question and its two buttons in code, as a centred column on white. The screen is
 * recorded as shown in onCreate, before the user answers. Both buttons end by navigating back,
 * "Rate" after trying to open the store.
 */
package onboarding

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.settings.LaunchCounter
import dimensions.DimensionUtils
import viewmodel.StartupChecks

/**
 * Asks once for a rating in the app store: "Rate" opens the app's store page, "Later" closes the
 * question. Either way it is not asked again.
 */
class RatingFragment : AppFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because this runs on creation rather than on a button, the screen counts as shown even
        // when the user leaves it with back.
        LaunchCounter(requireContext()).markShown(StartupChecks.RATING_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = DimensionUtils.dpToPx(context, 24f)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(android.R.color.white)
            addView(TextView(context).apply {
                setText(R.string.rating_question)
                gravity = Gravity.CENTER
            })
            addView(Button(context).apply {
                setText(R.string.rating_rate)
                setOnClickListener { openStorePage() }
            })
            addView(Button(context).apply {
                setText(R.string.rating_later)
                setOnClickListener { navigator.navigateBack() }
            })
            setupRootView(this)
        }
    }

    private fun openStorePage() {
        // A market: link built from the package name, which a store app on the device handles.
        val page = Uri.parse("market://details?id=" + requireContext().packageName)
        try {
            // Without an app for the link the exception is caught and nothing is shown to the
            // user.
            startActivity(Intent(Intent.ACTION_VIEW, page))
        } catch (e: ActivityNotFoundException) {
            // no store on the device
        }
        // Runs whether or not the store opened, so the question closes in both cases.
        navigator.navigateBack()
    }

    companion object {
        @JvmStatic
        fun newInstance(): RatingFragment = RatingFragment()
    }
}
