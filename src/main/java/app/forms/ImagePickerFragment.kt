/*
 * Runs a view-less dialog fragment that gets images from the camera, the gallery or ids chosen in
 * ImageSourceDialog, then reports them to an injected listener. On first creation it checks login
 * through ActionDialogs.requireLogin, then shows ImageSourceDialog or goes straight to the
 * gallery. Gallery picks are copied into the cache and passed to CopyFileDialog. Its callback
 * either offers the uri to the listener or uploads it through ImageUploadViewModel; camera shots
 * take the same choice directly. The fragment dismisses itself when the listener accepts a uri,
 * when the view model emits data, or on cancel or failure. imageUri holds the pending camera
 * target across recreation.
 */
package app.forms

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import dialogs.AlertDialogBuilder
import dialogs.AlertDialogData
import app.images.ImageFiles
import app.images.ImageSourceDialog
import location.LastLocationProvider
import app.navigation.OoiNavigation
import app.permissions.CameraPermission
import dialogs.ActionDialogs
import app.viewmodel.ImageUploadViewModel
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.BaseFragment
import deeplink.CopyFileDialog

internal class ImagePickerFragment : AlertDialogData(), CopyFileDialog.Listener, ImageSourceDialog.Listener,
	AlertDialogBuilder.DialogListener, AlertDialogData.DismissListener {

	/**
	 * Set in onCreate, before onActivityCreated observes it; reading it earlier throws because it
	 * is lateinit.
	 */
	lateinit var viewModel: ImageUploadViewModel
		private set

	/**
	 * Destination file of the camera shot, set by launchCamera before the camera starts and
	 * restored in onCreate, so a result that arrives after recreation still finds it.
	 */
	private var imageUri: Uri? = null

	interface Listener {
		fun onImagesSelected(fragment: ImagePickerFragment, images: List<Image>)
		/**
		 * Returning true means the listener took over the uri, so no upload is started here.
		 */
		fun onUriSelected(fragment: ImagePickerFragment, localImage: Uri, location: Location?): Boolean
	}

	@BaseFragment.InjectField
	var listener: Listener? = null

	/**
	 * For the add-image dialog, button 0 starts the camera and button 1 opens the gallery; other
	 * indices and other dialog tags are ignored.
	 */
	override fun onDialogResult(fragment: AlertDialogBuilder, buttonIndex: Int) {
		if (TAG_ADD_IMAGE_DIALOG == fragment.tag) {
			when (buttonIndex) {
				0 -> {
					startCameraIfPermitted()
				}
				1 -> {
					pickImage()
				}
			}
		}
	}

	/**
	 * Called from CopyFileDialog
	 *
	 * @param fragment The actual CopyFileDialog-instance
	 * @param copiedUri The copied uri, null if it couldn't be copied
	 */
	override fun onFileCopyRequested(fragment: CopyFileDialog, copiedUri: Uri?) {
		// A failed copy shows an error and closes the fragment; a uri the listener accepts also
		// closes it. Any other uri is uploaded, and the imageData observer closes the fragment
		// once a result is emitted.
		if (copiedUri == null) {
			Toast.makeText(requireContext(), R.string.error_unknown, Toast.LENGTH_LONG).show()
			dismiss()
		} else if (listener?.onUriSelected(this, copiedUri, null) != true) {
			viewModel.uploadImage(copiedUri)
		} else {
			dismiss()
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// Guarded so the login check and source dialog are not started again when the fragment is
		// recreated.
		if (savedInstanceState == null) {
			ActionDialogs.requireLogin(this) { granted ->
				if (!granted) {
					OoiNavigation.showPermissionInfo(this, tag = TAG_ADD_IMAGE_DIALOG)
				} else {
					// getBoolean defaults to true, so a missing argument counts as own images. The
					// source dialog appears when own images are requested or a camera exists;
					// otherwise the gallery opens directly.
					val ownImagesOnly = (arguments?.getBoolean(SHOW_OWN_IMAGES, true) != false)
					if (ownImagesOnly || context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) == true) {
						showDialog(
							ImageSourceDialog.newInstance(ownImages = ownImagesOnly),
							TAG_ADD_IMAGE_DIALOG
						)
					} else {
						pickImage()
					}
				}
			}
		}

		// Images loaded by id are handed to the listener and the fragment closes; null emissions
		// are skipped.
		viewModel.imagesData.observe(lifecycleOwner()) {
			if (it != null) {
				listener?.onImagesSelected(this, it)
				dismiss()
			}
		}

		viewModel.imageData.observe(lifecycleOwner()) {
			if (it != null) {
				dismiss()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// ViewModelProvider(this) scopes the view model to this fragment, so it keeps its state
		// across configuration changes.
		val vmP: ViewModelProvider = ViewModelProvider(this)
		viewModel = vmP.get(ImageUploadViewModel::class.java)

		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getString(STATE_IMAGE_URI)?.let { Uri.parse(it) }
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		// The camera launches only when handleRequestResult returns true and the permission is now
		// held.
		if (CameraPermission.handleRequestResult(requireContext(), requestCode, permissions,
				grantResults, R.string.app_no_camera_permission_description) &&
			CameraPermission.hasCameraPermission(this)
		) {
			launchCamera()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// No view of its own; all visible UI comes from the dialogs it shows.
		return null
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
			val clipData = data?.clipData
			// More than one clip item means a multi-selection; a single pick is read from
			// data.data instead.
			if (clipData != null && clipData.itemCount > 1) {
				val uriMap = mutableMapOf<Uri, Uri>()
				for (i in 0 until clipData.itemCount) {
					val originalUri = clipData.getItemAt(i).uri
					// Items whose copy returns null are left out of the map, and the dialog is
					// shown even if the map ends up empty.
					val copiedUri = ImageFiles.copyToCache(this, getFileName(originalUri))
					if (copiedUri != null) {
						uriMap[originalUri] = copiedUri
					}
				}

				showDialog(
					CopyFileDialog.newInstanceForMultiple(uriMap),
					TAG_COPY_FILE_DIALOG
				)
			} else {
				val returnUri = data?.data
				val copiedUri = returnUri?.let { ImageFiles.copyToCache(this, getFileName(it)) }
				// A missing uri or a failed cache copy closes the fragment without showing the
				// copy dialog.
				if (returnUri == null || copiedUri == null) {
					dismiss()
				} else {
					showDialog(
						CopyFileDialog.newInstance(returnUri, copiedUri),
						TAG_COPY_FILE_DIALOG
					)
				}
			}
		} else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK &&
			imageUri != null && listener?.onUriSelected(this, imageUri!!,
				LastLocationProvider.getLastLocation(requireContext())) == true) {
			// Reached when the listener accepted the photo, offered together with the last known
			// location; the file is registered with the gallery and the fragment closes.
			ImageFiles.notifyGallery(requireContext(), imageUri!!)
			dismiss()
		} else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK && imageUri != null) {
			// Reached when the listener returned false or is null, so the photo is uploaded
			// instead; the listener is not called a second time.
			ImageFiles.notifyGallery(requireContext(), imageUri!!)
			viewModel.uploadImage(imageUri!!)
		} else {
			// Cancelled results and unknown request codes close the fragment.
			dismiss()
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		if (imageUri != null) {
			// Stored as a string and parsed back in onCreate.
			outState.putString(STATE_IMAGE_URI, imageUri!!.toString())
		}
	}

	private fun startCameraIfPermitted() {
		// Without permission nothing happens here; the result of a permission request is handled
		// in onRequestPermissionsResult.
		if (CameraPermission.hasCameraPermission(this)) {
			launchCamera()
		}
	}

	private fun launchCamera() {
		// The uri is stored before the camera starts, because onActivityResult reads it from the
		// field.
		val uri = ImageFiles.createImageUri(this)
		imageUri = uri
		ImageFiles.takePicture(this, uri, CAMERA_REQUEST)
	}

	private fun pickImage() {
		startActivityForResult(IntentFactory.createImagePickIntent("", "image/*"), GALLERY_REQUEST)
	}

	private fun getFileName(uri: Uri): String? {
		// Takes the last path segment, for example a path /media/images/photo.jpg gives photo.jpg;
		// null when the uri has no path.
		return uri.path?.substringAfterLast("/")
	}

	override fun onCameraOptionSelected(fragment: ImageSourceDialog) {
		startCameraIfPermitted()
	}

	override fun onGalleryOptionSelected(fragment: ImageSourceDialog) {
		pickImage()
	}

	override fun onDialogDismissed(dialog: AlertDialogData?) {
		// Dismissing the source or picker dialog closes this fragment too; the copy dialog tag is
		// not checked, so dismissing that dialog leaves this fragment open.
		if (dialog?.tag == TAG_ADD_IMAGE_DIALOG || dialog?.tag == TAG_IMAGE_PICKER_DIALOG) {
			dismiss()
		}
	}

	override fun onImageIdsSelected(fragment: ImageSourceDialog, ids: List<String>) {
		// The loaded images arrive through the imagesData observer registered in
		// onActivityCreated.
		viewModel.loadImages2(ids)
	}

	companion object {
		/**
		 * Request codes that onActivityResult uses to tell camera results from gallery results.
		 */
		private const val CAMERA_REQUEST = 1
		private const val GALLERY_REQUEST = 2

		private const val STATE_IMAGE_URI = "image_uri"
		private const val SHOW_OWN_IMAGES = "show_own_images"

		private const val TAG_ADD_IMAGE_DIALOG = "add_image_dialog"
		private const val TAG_IMAGE_PICKER_DIALOG = "image_picker_dialog"
		private const val TAG_COPY_FILE_DIALOG = "copy_file_dialog"

		@JvmStatic
		fun newInstance(ownImages: Boolean = true): ImagePickerFragment {
			val fragment = ImagePickerFragment()
			fragment.arguments = Bundle().apply {
				putBoolean(SHOW_OWN_IMAGES, ownImages)
			}
			return fragment
		}
	}
}
