package verbose

import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.BaseFragment

/** What the choices of the getting-there dialog do. */
object GettingThereActions {

    /** The choices, in the dialog's order: directions in a maps app, the position as text. */
    @JvmField
    val CHOICES = listOf(R.string.getting_there_directions, R.string.getting_there_share_position)

    @JvmStatic
    fun handleDialogResult(fragment: BaseFragment, ooi: OoiDetailed?, which: Int) {
        val point = ooi?.point ?: return
        val context = fragment.context ?: return
        when (which) {
            0 -> fragment.startActivity(IntentFactory.createDirectionsIntent(context, point))
            1 -> fragment.startActivity(android.content.Intent.createChooser(android.content.Intent(android.content.Intent.ACTION_SEND)
                .setType("text/plain").putExtra(android.content.Intent.EXTRA_TEXT, "${point.latitude}, ${point.longitude}"), ooi.title))
        }
    }
}
