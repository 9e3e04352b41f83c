/*
 * Shows the platform date picker, opened on the selected day and limited to the minimum and
 * maximum from the arguments. A pick is reported as the start of that day in milliseconds, to the
 * DateSelectListener that BaseFragment.findCallback finds.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.zendelix.showcase.framework.BaseFragment
import java.util.Calendar

/**
 * Picks a day between a first and a last selectable one. The chosen day (its start, in
 * milliseconds) goes to the DateSelectListener among the fragment's parents or activity.
 */
class DatePickerDialog : DialogFragment() {

    interface DateSelectListener {
        fun onSelectedDateChanged(datePickerDialog: DatePickerDialog, dateInMillis: Long)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val selected = Calendar.getInstance().apply { timeInMillis = args.getLong(ARG_SELECTED) }
        // The picker's month is zero-based, like Calendar's, so year, month and day go into
        // Calendar unchanged.
        val dialog = android.app.DatePickerDialog(requireContext(), { _, year, month, day ->
            val chosen = Calendar.getInstance().apply {
                // clear() zeroes the time fields, so the value is midnight of the chosen day in
                // the default time zone, not the current time of day.
                clear()
                set(year, month, day)
            }
            BaseFragment.findCallback(this, DateSelectListener::class.java)?.onSelectedDateChanged(this, chosen.timeInMillis)
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH))
        dialog.datePicker.minDate = args.getLong(ARG_MIN)
        dialog.datePicker.maxDate = args.getLong(ARG_MAX)
        return dialog
    }

    companion object {
        private const val ARG_SELECTED = "selected"
        private const val ARG_MIN = "min"
        private const val ARG_MAX = "max"

        @JvmStatic
        fun newInstance(selectedMillis: Long, minMillis: Long, maxMillis: Long): DatePickerDialog =
            DatePickerDialog().apply {
                arguments = Bundle().apply {
                    putLong(ARG_SELECTED, selectedMillis)
                    putLong(ARG_MIN, minMillis)
                    putLong(ARG_MAX, maxMillis)
                }
            }
    }
}
