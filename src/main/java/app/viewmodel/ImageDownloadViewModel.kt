/*
 * Starts one bitmap load per requested image id, writes each finished bitmap to a JPEG named after
 * its id, and reports progress through a LiveData of ImageState. downloadImages cancels any
 * earlier batch unless the new ids match it, records the ids and registers one target per id. Each
 * target removes itself from the pending list when it finishes or fails, and every change
 * republishes the counts. onCleared cancels whatever is still pending.
 */
package app.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.media.saveBitmap
import com.bumptech.glide.request.target.Target
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Downloads images by their ids, saves each one under its id and publishes the progress.
 */
class ImageDownloadViewModel(application: Application) : AndroidViewModel(application) {

    val glide: GlideRequests = OAGlide.with(application)

    private val state = MutableLiveData<ImageState>()

    private val imageIds: ArrayList<String> = ArrayList()
    /**
     * Loads still pending; its size, set against imageIds, gives every ImageState it reports.
     */
    private val targets: ArrayList<Target<*>> = ArrayList()

    private fun cancelAll() {
        imageIds.clear()
        targets.forEach { glide.clear(it) }
        targets.clear()
    }

    override fun onCleared() {
        super.onCleared()
        cancelAll()
    }

    fun downloadImages(imageIds: List<String>) {
        // Ids are compared as sets, so order and duplicates are ignored: a running batch of [a, b]
        // is left alone for a new request of [b, a, a].
        if (this.imageIds.containsAll(imageIds) && imageIds.containsAll(this.imageIds)) {
            return
        }

        cancelAll()

        this.imageIds.addAll(imageIds)

        // Each entry gets its own target, so an id listed twice is loaded and saved twice.
        for (imageId in this.imageIds) {
            val target = object : SimpleTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        targets.remove(this)
                        notifyUpdate()
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Yes, the image id is used as the filename!
                        saveBitmap(getApplication<Application>(), resource, "$imageId.jpg")
                        targets.remove(this)
                        notifyUpdate()
                    }
                }
            // Added before the load starts, since a cached image can call back at once.
            targets += target
            glide
                .asBitmap()
                .load(OAImage.builder(imageId).original().build())
                .into(target)
        }

        notifyUpdate()
    }

    private fun notifyUpdate() {
        // remaining is the id count minus the pending targets: with 5 ids and 2 loads still open
        // it is 3, and downloading turns false once the last target removes itself.
        state.value = ImageState(
            downloading = targets.isNotEmpty(),
            remaining = imageIds.size - targets.size,
            total = imageIds.size
        )
    }

    fun getState() = state

    class ImageState(
        val downloading: Boolean,
        val remaining: Int,
        val total: Int
    )
}
