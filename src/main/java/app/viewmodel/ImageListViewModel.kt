package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.CompositeLiveData
import app.detail.ListCountSource
import app.nearby.IdListSource
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.CollectionUtils

class ImageListViewModel(application: Application) : AndroidViewModel(application) {

    private var imagesData: CompositeLiveData<List<Image>>? = null

    override fun onCleared() {
        super.onCleared()
        imagesData?.stop()
    }

    /**
     * Returns an observable [LiveData] that starts with the given images and replaces each of
     * them with the full ("verbose") [Image] object loaded for the same id, if one was found.
     */
    fun loadImages(images: List<Image>): LiveData<List<Image>> {
        // Return the previous instance if one exists
        imagesData?.let {
            // Later calls get this instance and ignore their images argument, so the first list
            // stays in effect for the view model's lifetime.
            return it
        }

        // Load the full "verbose" objects for the incoming preview objects
        val requestIds = CollectionUtils.asIdList(images)
        val idSource = IdListSource(requestIds).apply {
            maxCount = images.size
        }
        val idLiveData = ListCountSource<Image>(getApplication(), images.size, idSource)

        val newImagesData = CompositeLiveData<List<Image>>(getApplication())
        imagesData = newImagesData

        // Set the initial, possibly incomplete values
        newImagesData.value = images

        newImagesData.addSource(idLiveData) {
            // A null update or null data leaves the current value untouched.
            it?.data?.let { newImages ->
                val currentImages = images.map { oldImage ->
                    newImages.firstOrNull { newImage -> newImage.id == oldImage.id } as? Image
                        ?: oldImage
                    // Use the old Image if nothing was returned for it
                }
                // The result keeps the order and length of the incoming list: with three images
                // and two loaded, the third stays the preview object.
                newImagesData.value = currentImages
            }
        }

        newImagesData.start()

        return newImagesData
    }
}
