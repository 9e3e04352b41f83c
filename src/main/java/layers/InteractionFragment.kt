/*
 * Builds the layer dialog in code. It shows one tappable row per map type and one checkbox per
 * content layer, each checkbox bound to a mutable property of the shared map content. Picking a
 * map type hands it to the parent fragment's map and closes the dialog. Toggling a checkbox writes
 * its property at once and, when the layer is switched on, reloads the content for the current
 * view.
 */
package layers

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.detail.MapContentLiveData
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.map.MapTypeOption
import kotlin.reflect.KMutableProperty0

/**
 * The layer picker: the kinds of base map to show (the chosen one goes to the map) and the map's
 * layers of contents (webcams, images, alerts and, where the app offers them, avalanche reports
 * and audio guides), each switched on or off for the map's content.
 */
class InteractionFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val content = MapContentLiveData.getInstance(context.applicationContext as Application)
        // This is 16 dp in pixels for the screen's density: density 2.0 gives 32 px, and rows use
        // half of that.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
        }
        // Labels are matched to MapTypeOption by index, so the array must list titles in the
        // enum's order and hold at least as many entries, or the lookup throws.
        val labels = resources.getStringArray(R.array.map_type_option_titles)
        MapTypeOption.values().forEachIndexed { index, option ->
            list.addView(TextView(context).apply {
                text = labels[index]
                setPadding(0, padding / 2, 0, padding / 2)
                setOnClickListener { select(option) }
            })
        }
        // Each pair holds a title and a property reference; takeIf turns the last two into null
        // when their feature flag is false, and listOfNotNull then drops them.
        val layers = listOfNotNull(
            R.string.map_layer_webcams to content::isWebcamsEnabled,
            R.string.images to content::isImagesEnabled,
            R.string.map_layer_alerts to content::isAlertsEnabled,
            (R.string.avalanche_report to content::isAvalancheReportEnabled).takeIf { resources.getBoolean(R.bool.avalanche_report__enabled) },
            (R.string.map_audioguide to content::isAudioGuideEnabled).takeIf { resources.getBoolean(R.bool.audioguide__enabled) },
        )
        for ((title, enabled) in layers) {
            list.addView(CheckBox(context).apply {
                setText(title)
                isChecked = enabled.get()
                // The listener is attached after isChecked is set, so setting the initial state
                // triggers no write or reload.
                setOnCheckedChangeListener { _, checked -> setLayerEnabled(content, enabled, checked) }
            })
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.map_layers)
            .setView(list)
            .create()
    }

    private fun select(option: MapTypeOption) {
        // Only a parent AppFragment can take the choice; otherwise the tap does nothing and the
        // dialog stays open.
        val host = parentFragment as? AppFragment ?: return
        host.withMapInteraction { it.setMapType(option) }
        dismiss()
    }

    /** A layer switched on loads its contents for the area the map shows. */
    private fun setLayerEnabled(content: MapContentLiveData, enabled: KMutableProperty0<Boolean>, checked: Boolean) {
        enabled.set(checked)
        val zoom = content.zoom
        val box = content.boundingBox
        // Switching a layer off only writes the flag, and switching it on reloads only when the
        // content already holds both a zoom and a box.
        if (checked && zoom != null && box != null) {
            content.updateBounds(zoom, box)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(context: Context): InteractionFragment = InteractionFragment()
    }
}
