package files

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.BaseFragment
import dialogs.AlertDialogData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Copies the chosen gallery files into the app's storage while it shows a progress message, and
 * hands each copy to the listener (the parent or target fragment): its file uri, or null when the
 * file could not be read. It closes when all are done.
 */
class FileChooserFragment : AlertDialogData() {

    interface Listener {
        fun onFileChosen(fragment: FileChooserFragment, uri: Uri?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(R.string.file_chooser_copying).create()

    private var copying: Job? = null

    override fun onStart() {
        super.onStart()
        if (copying?.isActive == true) return
        val sources = requireArguments().getParcelableArrayList<Uri>(ARG_FILES).orEmpty()
        if (sources.isEmpty()) {
            dismiss()
            return
        }
        val context = requireContext().applicationContext
        copying = lifecycleScope.launch {
            for ((index, source) in sources.withIndex()) {
                val copy = withContext(Dispatchers.IO) {
                    runCatching {
                        val target = File(context.cacheDir, "chosen_" + System.nanoTime() + "_" + (source.lastPathSegment ?: "file"))
                        context.contentResolver.openInputStream(source)!!.use { input -> target.outputStream().use { input.copyTo(it) } }
                        Uri.fromFile(target)
                    }.getOrNull()
                }
                requireArguments().putParcelableArrayList(ARG_FILES, ArrayList(sources.drop(index + 1)))
                BaseFragment.findCallback(this@FileChooserFragment, Listener::class.java)?.onFileChosen(this@FileChooserFragment, copy)
            }
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val ARG_FILES = "files"

        /** [files] maps each shown image to its gallery file, which is copied. */
        @JvmStatic
        fun newInstance(files: Map<Uri, Uri>) = FileChooserFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(ARG_FILES, ArrayList(files.values)) }
        }
    }
}
