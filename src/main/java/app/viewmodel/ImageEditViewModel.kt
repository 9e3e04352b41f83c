package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.detail.OoiDetailViewModel
import app.extensions.observeForeverOnce
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

/**
 * Edits one of the user's [Image]s, kept in the images repository.
 */
class ImageEditViewModel(application: Application) : EditOoiViewModel<Image, Image.Builder>(application) {

    override fun createRepository(
        application: Application,
        ooiId: String?,
        args: Bundle?,
        initialArgs: Bundle?
    ): OoiDetailViewModel<Image> = ImageLoader(application, ooiId, initialArgs)

    /**
     * block edits a builder copied from the loaded image, and the built result replaces the
     * repository value. If no image is loaded, block is never called.
     */
    override fun bindForm(callback: (Image.Builder, Image) -> Unit) {
        repositoryLiveData.observeForeverOnce { image: Image? ->
            if (image == null) return@observeForeverOnce
            val builder = image.newBuilder()
            callback(builder, image)
            repositoryLiveData.save(builder.build())
        }
    }

    /** Loads the image with the id from the images repository and saves changes to it. */
    private class ImageLoader(application: Application, ooiId: String?, extras: Bundle?) : OoiDetailViewModel<Image>(
        application,
        RepositoryManager.instance(application).images,
        null,
        ooiId,
        extras,
        null
    ) {
        override fun applyChanges(changeSource: Image, changeStatement: OoiDetailedBuilder<*, *>.() -> Unit): Image =
            changeSource.newBuilder().apply { changeStatement() }.build()
    }
}
