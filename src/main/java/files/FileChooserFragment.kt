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

    override fun onStart() {
        super.onStart()
        val sources = requireArguments().getParcelableArrayList<Uri>(ARG_FILES).orEmpty()
        if (sources.isEmpty()) {
            dismiss()
            return
        }
        requireArguments().remove(ARG_FILES)
        val context = requireContext().applicationContext
        lifecycleScope.launch {
            for (source in sources) {
                val copy = withContext(Dispatchers.IO) {
                    runCatching {
                        val target = File(context.cacheDir, "chosen_" + System.nanoTime() + "_" + (source.lastPathSegment ?: "file"))
                        context.contentResolver.openInputStream(source)!!.use { input -> target.outputStream().use { input.copyTo(it) } }
                        Uri.fromFile(target)
                    }.getOrNull()
                }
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
