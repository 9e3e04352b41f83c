/*
 * Shows a dialog while the sharing link for an item is loaded. newInstance puts an id and a title
 * into the arguments. onCreate obtains the ShareViewModel, and onActivityCreated asks it for the
 * link and observes the result. When the result arrives, the fragment opens a share intent or
 * shows a toast, then dismisses itself either way. onCreate runs before onActivityCreated, so
 * viewModel is set before it is read.
 */
package com.zendelix.showcase

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import binding.LayoutBinding
import com.zendelix.navigation.R
import dialogs.AlertDialogData
import app.viewmodel.ShareViewModel

/**
 * Shows a progress dialog while the share link of an OOI is loaded, then opens the share intent.
 */
class ProgressDialogFragment : AlertDialogData() {

    lateinit var viewModel: ShareViewModel
    lateinit var messageView: TextView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Throws IllegalArgumentException if the fragment was created without the arguments that
        // newInstance supplies.
        val id: String = arguments?.getString(BUNDLE_KEY_OOI_ID) ?: throw IllegalArgumentException("Must not be started without id argument")
        val title: String = arguments?.getString(BUNDLE_KEY_OOI_TITLE) ?: throw IllegalArgumentException("Must not be started without title argument")

        val liveLink = viewModel.loadSharingLink(id)
        // If the state is already saved or the fragment is detached, the result is dropped without
        // starting an activity or dismissing.
        liveLink.observe(lifecycleOwner(), { sharedObject ->
            if (isStateSaved || isDetached) return@observe

            // A null result counts as a failed load, so a toast is shown; otherwise the loaded url
            // is shared together with the title from the arguments.
            if (sharedObject == null) {
                Toast.makeText(requireContext(), R.string.no_server_connect, Toast.LENGTH_SHORT).show()
            } else {
                startActivity(IntentFactory.shareIntent(requireContext(), sharedObject.url, title))
            }
            dismiss()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProvider(this) scopes the ShareViewModel to this fragment instance.
        viewModel = ViewModelProvider(this).get(ShareViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The user can close the dialog with back or a touch outside without waiting for the link.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LayoutBinding.inflate(R.layout.fragment_progress_dialog, inflater, container)
        messageView = binding.findView(R.id.message)

        return binding.root
    }

    companion object {
        private const val BUNDLE_KEY_OOI_ID = "ooi_id"
        private const val BUNDLE_KEY_OOI_TITLE = "ooi_title"

        @JvmStatic
        fun newInstance(id: String, title: String): ProgressDialogFragment {
            // The keys are private, so newInstance is the only shown way to supply the id and
            // title that onActivityCreated requires.
            val bundle = Bundle()
            bundle.putString(BUNDLE_KEY_OOI_ID, id)
            bundle.putString(BUNDLE_KEY_OOI_TITLE, title)

            return ProgressDialogFragment().apply {
                arguments = bundle
            }
        }
    }
}
