package deeplink

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.BaseFragment
import dialogs.AlertDialogData
import java.io.File

/**
 * Copies picked files (content the app may read only for a while) to the app's own files while it
 * shows a progress message, then tells the [Listener] each copy (null for one that failed) and
 * closes.
 */
class CopyFileDialog : AlertDialogData() {

    interface Listener {
        fun onFileCopyRequested(fragment: CopyFileDialog, copiedUri: Uri?)
    }

    @BaseFragment.InjectField
    private var listener: Listener? = null

    private var started = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(R.string.copy_file_progress).create()

    override fun onStart() {
        super.onStart()
        if (started) return
        started = true
        val sources = arguments?.getParcelableArrayList<Uri>(ARG_SOURCES).orEmpty()
        val targets = arguments?.getParcelableArrayList<Uri>(ARG_TARGETS).orEmpty()
        val resolver = requireContext().contentResolver
        val main = Handler(Looper.getMainLooper())
        Thread {
            val copied = sources.zip(targets).map { (source, target) ->
                runCatching {
                    val file = File(requireNotNull(target.path))
                    file.parentFile?.mkdirs()
                    resolver.openInputStream(source)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                    target
                }.getOrNull()
            }
            main.post {
                copied.forEach { listener?.onFileCopyRequested(this, it) }
                if (isAdded) dismissAllowingStateLoss()
            }
        }.start()
    }

    companion object {
        private const val ARG_SOURCES = "sources"
        private const val ARG_TARGETS = "targets"

        /** Copies [source] to [target]. */
        @JvmStatic
        fun newInstance(source: Uri, target: Uri) = newInstanceForMultiple(mapOf(source to target))

        /** Copies each key of [copies] to its value. */
        @JvmStatic
        fun newInstanceForMultiple(copies: Map<Uri, Uri>) = CopyFileDialog().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(ARG_SOURCES, ArrayList(copies.keys))
                putParcelableArrayList(ARG_TARGETS, ArrayList(copies.values))
            }
        }
    }
}
