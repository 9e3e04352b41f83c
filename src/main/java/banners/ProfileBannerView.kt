package banners

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.community.incentives.ProfileBanner
import formatting.OoiFormatter

/**
 * One of the incentive banners on the user's page: the first banner of the list, with its title,
 * its text and a button to the page it links to. Without banners the view is hidden.
 */
class ProfileBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: ProfileBannerListener? = null
    private val titleView = TextView(context)
    private val textView = TextView(context)
    private val button = Button(context)

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(textView)
        addView(button)
        visibility = View.GONE
    }

    fun setListener(listener: ProfileBannerListener?) {
        this.listener = listener
    }

    fun bind(oax: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, banners: List<ProfileBanner>?) {
        val banner = banners?.firstOrNull()
        visibility = if (banner == null) View.GONE else View.VISIBLE
        banner ?: return
        titleView.text = banner.title
        textView.text = banner.text
        val url = banner.buttonUrl
        button.visibility = if (url.isNullOrBlank()) View.GONE else View.VISIBLE
        button.text = banner.title
        button.setOnClickListener { url?.let { listener?.openUrl(it) } }
    }
}
