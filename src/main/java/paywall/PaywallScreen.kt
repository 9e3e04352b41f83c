package paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zendelix.navigation.R
import com.zendelix.showcase.AnalyticsFacade
import de.PaywallCarouselDialogFragment
import qf.BaseDialogFragment

/**
 * A feature's paywall: its picture, a headline with the feature's benefits and a button that
 * opens the membership offers ([PaywallCarouselDialogFragment]). Showing it counts as an
 * impression of each of the config's impression types.
 */
open class PaywallScreen(private val config: Config) : BaseDialogFragment() {

    /** Which memberships unlock the feature. */
    enum class PaywallType {
        PRO_ONLY,
    }

    /** The headline and the benefits listed below it. */
    class Content(@StringRes val header: Int, @StringRes val bullets: List<Int>)

    /** What the paywall shows: the memberships, a picture (a drawable or an image URL), its texts and impressions. */
    class Config(
        val type: PaywallType,
        @DrawableRes val image: Int,
        val imageUrl: String?,
        val content: Content,
        val footer: Content?,
        val impressions: List<AnalyticsFacade.ImpressionType>,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullscreenTransparent)
        if (savedInstanceState == null) {
            config.impressions.forEach { AnalyticsFacade.trackImpression(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(R.color.oa_white)
        }
        layout.addView(ImageView(context).apply { setImageResource(config.image) })
        layout.addView(TextView(context).apply {
            setText(config.content.header)
            setTextAppearance(android.R.style.TextAppearance_Large)
        })
        (config.content.bullets + config.footer?.bullets.orEmpty()).forEach { bullet ->
            layout.addView(TextView(context).apply { text = "\u2022 " + getString(bullet) })
        }
        layout.addView(Button(context).apply {
            id = R.id.paywall_screen_become_pro
            setText(R.string.paywall_become_pro)
            setOnClickListener { showOffers() }
        })
        return layout
    }

    /** The membership offers take this paywall's place. */
    private fun showOffers() {
        val manager = parentFragmentManager
        dismissAllowingStateLoss()
        PaywallCarouselDialogFragment.newInstance().show(manager, PaywallCarouselDialogFragment::class.java.name)
    }
}
