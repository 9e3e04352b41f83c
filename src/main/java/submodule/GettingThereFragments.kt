package submodule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.modules.OoiDetailFragment
import dialogs.AlertDialogBuilder
import verbose.GettingThereActions

/** How to get to a content: the choices of the getting-there dialog and its sub-page. */
object GettingThereFragments {

    /** The dialog's tag, under which the detail page hands its result to [GettingThereActions]. */
    const val DIALOG_TAG = "verbose_action_getting_there_dialog"

    /** Getting there needs the content's position. */
    @JvmStatic
    fun isGettingThereAvailable(ooi: OoiDetailed?): Boolean = ooi?.point != null

    @JvmStatic
    fun isDialogShown(fragment: BaseFragment, tag: String): Boolean = fragment.isFragmentShown(tag)

    /** Offers the ways to get there ([GettingThereActions.CHOICES]). */
    @JvmStatic
    fun showDialog(fragment: BaseFragment, ooi: OoiDetailed) {
        val context = fragment.requireContext()
        fragment.showDialog(AlertDialogBuilder.builder()
            .title(ooi.title)
            .items(GettingThereActions.CHOICES.map { context.getString(it) }.toTypedArray())
            .negativeButton(context.getString(R.string.basket_selection_close))
            .build(), DIALOG_TAG)
    }

    /** The sub-page of the detail page: the same choices as buttons. */
    @JvmStatic
    fun newInstance(): BaseFragment = GettingThereFragment()

    class GettingThereFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val page = parentFragment as? OoiDetailFragment
            val layout = android.widget.LinearLayout(requireContext()).apply { orientation = android.widget.LinearLayout.VERTICAL }
            GettingThereActions.CHOICES.forEachIndexed { which, label ->
                layout.addView(Button(requireContext()).apply {
                    setText(label)
                    setOnClickListener { page?.let { GettingThereActions.handleDialogResult(it, it.detailedOoi, which) } }
                })
            }
            return layout
        }
    }
}
