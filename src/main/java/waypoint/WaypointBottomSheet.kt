/*
 * Builds the sheet's form in code from the arguments that newInstance stores: two text fields
 * prefilled with the title and description, then a save button and a delete button, stacked in a
 * vertical LinearLayout. The icon is worked out once when the view is created, from the stored raw
 * name, and is passed back unchanged on save. The listener is looked up again on every click, so a
 * click reaches whichever callback is found at that moment. If none is found, the click only
 * closes the sheet.
 */
package waypoint

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.showcase.framework.BaseFragment

/**
 * Names a waypoint at a route point: its title (required to save), a description and its icon.
 * Saving or deleting reports to the listener (the parent or target fragment) and closes the sheet.
 */
class WaypointBottomSheet : BottomSheetDialogFragment() {

    /** The screen that opened the sheet. */
    enum class Caller { MIDALOR }

    /**
     * Save passes back the id given to newInstance, which may be null. Delete passes the same id
     * as segmentId.
     */
    interface Listener {
        fun onWaypointSaved(fragment: WaypointBottomSheet, id: String?, title: String, icon: WaypointIcon, description: String?)
        fun onWaypointDeleted(fragment: WaypointBottomSheet, segmentId: String)
    }

    /**
     * This is a getter, not a stored field, so the callback is resolved each time a button is
     * clicked.
     */
    private val listener: Listener? get() = BaseFragment.findCallback(this, Listener::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws if the sheet was created without arguments, so the sheet must be
        // built through newInstance.
        val args = requireArguments()
        val context = inflater.context
        val title = EditText(context).apply {
            setHint(R.string.waypoint_title)
            setText(args.getString(ARG_TITLE))
        }
        val description = EditText(context).apply {
            setHint(R.string.waypoint_description)
            setText(args.getString(ARG_DESCRIPTION))
        }
        val id = args.getString(ARG_ID)
        // Compares the stored name with each icon's raw value. A name that matches none of them
        // falls back to FLAG.
        val icon = WaypointIcon.builder().name(
            WaypointIcon.Name.values().firstOrNull { it.mRawValue == args.getString(ARG_ICON) } ?: WaypointIcon.Name.FLAG
        ).build()
        val save = Button(context).apply {
            setText(R.string.waypoint_save)
            setOnClickListener {
                // The title is trimmed, so a title of only spaces counts as missing. The error is
                // set on the field and the sheet stays open.
                val text = title.text.toString().trim()
                if (text.isEmpty()) {
                    title.error = getString(R.string.waypoint_title_missing)
                    return@setOnClickListener
                }
                // A description that is blank after trimming is reported as null, not as an empty
                // string.
                listener?.onWaypointSaved(this@WaypointBottomSheet, id, text, icon, description.text.toString().trim().ifEmpty { null })
                dismiss()
            }
        }
        val delete = Button(context).apply {
            setText(R.string.waypoint_delete)
            // The button shows only when the caller allowed deletion and an id exists. That is
            // what lets the click handler below assert that id is non-null.
            visibility = if (args.getBoolean(ARG_DELETABLE) && id != null) View.VISIBLE else View.GONE
            setOnClickListener {
                listener?.onWaypointDeleted(this@WaypointBottomSheet, id!!)
                dismiss()
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // 16 dp is converted to pixels with the screen density. For example, a density of 2.0
            // gives 16 × 2.0 = 32 px on every side.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            listOf(title, description, save, delete).forEach { addView(it) }
        }
    }

    companion object {
        /**
         * These keys are written by newInstance and read back in onCreateView, so both sides must
         * keep using the same constant.
         */
        private const val ARG_CALLER = "caller"
        private const val ARG_ID = "id"
        private const val ARG_TITLE = "title"
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_ICON = "icon"
        private const val ARG_DELETABLE = "deletable"

        /** [id] is the route point's segment; a new waypoint ([deletable] false) can't be deleted yet. */
        @JvmStatic
        @JvmOverloads
        fun newInstance(caller: Caller, id: String?, title: String?, description: String?, iconName: String?, deletable: Boolean = true) =
            WaypointBottomSheet().apply {
                // The values are held as fragment arguments, so they are still there when the
                // fragment is recreated.
                arguments = Bundle().apply {
                    putSerializable(ARG_CALLER, caller)
                    putString(ARG_ID, id)
                    putString(ARG_TITLE, title)
                    putString(ARG_DESCRIPTION, description)
                    putString(ARG_ICON, iconName)
                    putBoolean(ARG_DELETABLE, deletable)
                }
            }
    }
}
