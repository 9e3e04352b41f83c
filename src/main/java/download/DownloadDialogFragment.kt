/*
 * Shows a progress dialog while the SDK loads the images whose ids are in the arguments. It then
 * queues each image that has a download URL with the system download manager, toasts the count and
 * closes. The load starts in onCreate of a retained fragment, so a configuration change does not
 * start it again.
 */
package download

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX

/**
 * Saves images to the device's downloads: loads them by id, hands each image's download URL to
 * the system's download manager and closes, telling how many downloads started.
 */
class DownloadDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(R.string.preparing_download).setView(ProgressBar(requireContext())).create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        val ids = requireArguments().getStringArrayList(ARG_IDS).orEmpty()
        // The application context outlives the fragment, so the callback can still reach the
        // download manager and show the toast.
        val context = requireContext().applicationContext
        OAX(context).contents().loadImages(ids).async { images ->
            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Images without a download URL are skipped and not counted. Each file is named by its
            // URL's last path segment, or "image" when there is none.
            val started = images.orEmpty().mapNotNull { it.downloadUrl }.onEach { url ->
                manager.enqueue(DownloadManager.Request(Uri.parse(url))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).lastPathSegment ?: "image"))
            }.size
            Toast.makeText(context, context.resources.getQuantityString(R.plurals.downloads_started, started, started), Toast.LENGTH_SHORT).show()
            if (isAdded) dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val ARG_IDS = "image_ids"

        @JvmStatic
        fun newInstance(imageIds: List<String>) = DownloadDialogFragment().apply {
            arguments = Bundle().apply { putStringArrayList(ARG_IDS, ArrayList(imageIds)) }
        }
    }
}
