/*
 * Builds the app's alert dialog as a fragment whose arguments hold every setting, so the dialog
 * comes back the same after recreation. The setters write keys into the arguments and return the
 * fragment. onCreateDialog reads those keys to fill a custom content view (message, progress,
 * checkbox, images) and to pick one of three item modes. The user's choices are written back into
 * the arguments, so isChecked and selectedImageUris read them after the dialog closes.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.BaseFragment

/**
 * The app's alert dialog, built in place: [builder] makes one, its setters write its arguments and
 * return it, and [build] returns it to be shown. Buttons and list items report to the host's
 * [DialogListener] with the button constant of [DialogInterface] or the item's index.
 */
class AlertDialogBuilder : AlertDialogData() {

    /**
     * Gets each button press, as BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, and each tap
     * on a single-choice or plain-list item, as the item's index.
     */
    interface DialogListener {
        fun onDialogResult(dialog: AlertDialogBuilder, which: Int)
    }

    /** Told the checked positions of [multiChoiceItems] when the positive button is pressed. */
    interface MultiChoiceListener {
        fun onTrackEntriesSelected(dialog: AlertDialogBuilder, checkedItemPositions: IntArray)
    }

    /**
     * Filled by BaseFragment's field injection; while null, presses and taps reach no one.
     */
    @BaseFragment.InjectField
    var listener: DialogListener? = null

    @BaseFragment.InjectField
    var multiChoiceListener: MultiChoiceListener? = null

    /**
     * Writes into the Bundle that builder() set, so requireArguments throws for an instance made
     * without builder().
     */
    private fun put(write: Bundle.() -> Unit): AlertDialogBuilder = apply { requireArguments().write() }

    fun title(title: CharSequence?) = put { putCharSequence(TITLE, title) }
    fun message(message: CharSequence?) = put { putCharSequence(MESSAGE, message) }
    fun positiveButton(text: CharSequence?) = put { putCharSequence(POSITIVE, text) }
    fun negativeButton(text: CharSequence?) = put { putCharSequence(NEGATIVE, text) }
    fun neutralButton(text: CharSequence?) = put { putCharSequence(NEUTRAL, text) }
    /**
     * Sets the fragment's own cancelable flag, which DialogFragment keeps in its saved state,
     * rather than an argument.
     */
    fun cancelable(cancelable: Boolean) = apply { isCancelable = cancelable }
    fun canceledOnTouchOutside(cancel: Boolean) = put { putBoolean(CANCEL_OUTSIDE, cancel) }
    fun showCheckbox(show: Boolean) = put { putBoolean(SHOW_CHECKBOX, show) }
    fun checkboxText(text: CharSequence?) = put { putCharSequence(CHECKBOX_TEXT, text) }
    fun checked(checked: Boolean) = put { putBoolean(CHECKED, checked) }
    /** The choices; one is picked with a radio button, or straight from a plain list with [asList]. */
    fun items(items: Array<out String?>?) = put { putStringArray(ITEMS, items?.map { it.orEmpty() }?.toTypedArray()) }
    fun asList(asList: Boolean) = put { putBoolean(AS_LIST, asList) }
    /**
     * Stores the items with their starting checked flags, one flag per item. The mere presence of
     * MULTI_CHECKED makes onCreateDialog choose multi-choice over the other modes.
     */
    fun multiChoiceItems(items: List<String>, checkedItems: BooleanArray) =
        items(items.toTypedArray()).put { putBooleanArray(MULTI_CHECKED, checkedItems) }
    /** Strings that travel with the dialog to its listener as [values]. */
    fun payload(values: Array<out String?>?) = put { putStringArray(VALUES, values?.map { it.orEmpty() }?.toTypedArray()) }
    fun progress(show: Boolean) = put { putBoolean(PROGRESS, show) }
    /** Images shown to be picked, all picked at first; [selectedImageUris] gives the picked ones. */
    fun imageUris(uris: List<String>) =
        put { putStringArray(IMAGES, uris.toTypedArray()); putBooleanArray(IMAGES_CHECKED, BooleanArray(uris.size) { true }) }
    fun build() = this

    val message: CharSequence? get() = arguments?.getCharSequence(MESSAGE)
    val items: Array<String>? get() = arguments?.getStringArray(ITEMS)
    val values: Array<String>? get() = arguments?.getStringArray(VALUES)
    val isChecked: Boolean get() = arguments?.getBoolean(CHECKED) == true

    /**
     * Keeps the URIs whose flag is still set. For example, three images with the second unticked
     * give the first and third. Returns null when imageUris was never called.
     */
    fun selectedImageUris(): List<String>? {
        val checked = arguments?.getBooleanArray(IMAGES_CHECKED) ?: return null
        return arguments?.getStringArray(IMAGES)?.filterIndexed { index, _ -> checked[index] }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val content = layoutInflater.inflate(R.layout.dialog_alert_content, null)
        content.findViewById<TextView>(R.id.dialog_alert_message).showText(args.getCharSequence(MESSAGE))
        content.findViewById<View>(R.id.dialog_alert_progress).visibility = visibleIf(args.getBoolean(PROGRESS))
        content.findViewById<CheckBox>(R.id.dialog_alert_checkbox).apply {
            visibility = visibleIf(args.getBoolean(SHOW_CHECKBOX))
            text = args.getCharSequence(CHECKBOX_TEXT)
            isChecked = args.getBoolean(CHECKED)
            // Writes each toggle back into the arguments, so isChecked reports what the user last
            // left ticked.
            setOnCheckedChangeListener { _, checked -> args.putBoolean(CHECKED, checked) }
        }
        addImages(content.findViewById(R.id.dialog_alert_images), args)

        val builder = AlertDialog.Builder(requireContext()).setTitle(args.getCharSequence(TITLE)).setView(content)
        val items = args.getStringArray(ITEMS)
        val multiChecked = args.getBooleanArray(MULTI_CHECKED)
        val onItem = DialogInterface.OnClickListener { _, which -> listener?.onDialogResult(this, which) }
        when {
            items == null -> Unit
            // Toggles only update the flag array; the ticked positions reach multiChoiceListener
            // only on a positive press.
            multiChecked != null -> builder.setMultiChoiceItems(items, multiChecked) { _, which, checked -> multiChecked[which] = checked }
            args.getBoolean(AS_LIST) -> builder.setItems(items, onItem)
            else -> builder.setSingleChoiceItems(items, -1, onItem)
        }
        val onButton = DialogInterface.OnClickListener { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE && multiChecked != null) {
                multiChoiceListener?.onTrackEntriesSelected(this, multiChecked.indices.filter { multiChecked[it] }.toIntArray())
            }
            listener?.onDialogResult(this, which)
        }
        // A button appears only when its text was set.
        args.getCharSequence(POSITIVE)?.let { builder.setPositiveButton(it, onButton) }
        args.getCharSequence(NEGATIVE)?.let { builder.setNegativeButton(it, onButton) }
        args.getCharSequence(NEUTRAL)?.let { builder.setNeutralButton(it, onButton) }
        // Touching outside cancels unless canceledOnTouchOutside(false) was stored.
        return builder.create().apply { setCanceledOnTouchOutside(args.getBoolean(CANCEL_OUTSIDE, true)) }
    }

    private fun addImages(container: LinearLayout, args: Bundle) {
        // Nothing is shown unless imageUris stored the checked flags. Each row's checkbox writes
        // its toggle into the flag array read from the arguments.
        val checked = args.getBooleanArray(IMAGES_CHECKED) ?: return
        args.getStringArray(IMAGES)?.forEachIndexed { index, uri ->
            val row = layoutInflater.inflate(R.layout.dialog_alert_image, container, false)
            row.findViewById<ImageView>(R.id.dialog_alert_image).setImageURI(Uri.parse(uri))
            row.findViewById<CheckBox>(R.id.dialog_alert_image_checkbox).apply {
                isChecked = checked[index]
                setOnCheckedChangeListener { _, isChecked -> checked[index] = isChecked }
            }
            container.addView(row)
        }
    }

    private fun TextView.showText(value: CharSequence?) {
        text = value
        // A null message hides the view instead of leaving an empty gap.
        visibility = visibleIf(value != null)
    }

    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val POSITIVE = "positive_button"
        private const val NEGATIVE = "negative_button"
        private const val NEUTRAL = "neutral_button"
        private const val CANCEL_OUTSIDE = "canceled_on_touch_outside"
        private const val SHOW_CHECKBOX = "show_checkbox"
        private const val CHECKBOX_TEXT = "checkbox_text"
        private const val CHECKED = "checked"
        private const val ITEMS = "items"
        private const val AS_LIST = "as_list"
        private const val MULTI_CHECKED = "multi_checked"
        private const val VALUES = "values"
        private const val PROGRESS = "progress"
        private const val IMAGES = "image_uris"
        private const val IMAGES_CHECKED = "image_uris_checked"

        @JvmStatic
        fun builder() = AlertDialogBuilder().apply { arguments = Bundle() }
    }
}
