/*
 * Uploads a single image from a URI and loads image lists by ID, publishing each result through
 * its own LiveData. Both LiveData start with null. uploadImage goes through RepositoryManager's
 * images repository, while loadImages2 uses this view model's own OAX instance, which onCleared
 * cancels.
 */
package app.viewmodel

import android.app.Application
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Image

internal class ImageUploadViewModel(application: Application) : AndroidViewModel(application) {

    val imageData: LiveData<Image>
        get() = imageLiveData

    private val imageLiveData = MutableLiveData<Image>(null)

    val imagesData: LiveData<List<Image>>
        get() = imagesLiveData

    private val imagesLiveData = MutableLiveData<List<Image>>(null)

    /**
     * Also supplies the context from which uploadImage obtains RepositoryManager.
     */
    private val oax = OAX(application)

    override fun onCleared() {
        super.onCleared()

        oax.cancel()
    }

    /**
     * The image is created from the URI passed under "image_uri". IMAGES is synced only when
     * create returns a non-null result; imageLiveData gets that result, null when it failed.
     */
    public fun uploadImage(uri: Uri) {
        val repositoryManager = RepositoryManager.instance(oax.context)
        val imagesRepository = repositoryManager.images

        val arguments = Bundle()
        arguments.putString(
            "image_uri", uri.toString()
        )
        // The arguments bundle is the only input newItem receives; create then runs
        // asynchronously.
        val image = imagesRepository.newItem(arguments)

        imagesRepository.create(image).async { newImage ->
            if (newImage != null) {
                repositoryManager.requestSync(Repository.Type.IMAGES)
            }

            imageLiveData.value = newImage
        }
    }

    public fun loadImages2(ids: List<String>) {
        // Each call overwrites imagesLiveData, so with overlapping calls the last response to
        // arrive is the one observers keep.
        oax.contents().loadImages(ids).async { images ->
            imagesLiveData.value = images
        }
    }
}
