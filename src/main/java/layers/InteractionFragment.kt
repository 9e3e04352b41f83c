package layers

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.map.MapTypeOption

/** The layer picker: the kinds of base map to show; the chosen one goes to the map. */
class InteractionFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val options = MapTypeOption.values()
        val labels = resources.getStringArray(R.array.map_type_option_titles)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.map_layers)
            .setItems(labels) { _, which -> select(options[which]) }
            .create()
    }

    private fun select(option: MapTypeOption) {
        val host = parentFragment as? AppFragment ?: return
        host.withMapInteraction { it.setMapType(option) }
    }

    companion object {
        @JvmStatic
        fun newInstance(context: Context): InteractionFragment = InteractionFragment()
    }
}
