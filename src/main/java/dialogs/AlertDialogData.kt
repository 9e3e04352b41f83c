package dialogs

import android.content.DialogInterface
import com.zendelix.showcase.framework.BaseFragment
import qf.BaseDialogFragment

/**
 * Base of the app's dialog fragments. Closing one tells the host's [DismissListener] and, through
 * [BaseDialogFragment], sends the close broadcast of its class.
 */
open class AlertDialogData : BaseDialogFragment() {

    /** Told when a dialog that the listener hosts has closed. */
    interface DismissListener {
        fun onDialogDismissed(dialog: AlertDialogData?)
    }

    @BaseFragment.InjectField
    var dismissListener: DismissListener? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDialogDismissed(this)
    }
}
