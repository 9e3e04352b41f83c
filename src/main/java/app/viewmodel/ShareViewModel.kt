/*
 * Produces social share images for an OOI and reports progress through a single ShareState
 * LiveData. shareImage and saveImage both set BUSY and ask Glide, through the SDK wrapper, for a
 * rendered share image, and the nested targets receive the bitmap and finish with SUCCESS or
 * ERROR. Sharing writes the bitmap to a cache file and waits for the OOI's sharing link before
 * reporting success. Saving hands the bitmap to saveBitmap and reports no file. The sharing-link
 * LiveData is created once and stopped when the ViewModel is cleared.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.detail.SyncLiveData
import app.extensions.observeForeverOnce
import formatting.OoiFormatter
import app.media.saveBitmap
import units.UnitSystem
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.api.socialshareimage.SocialShareImage
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.util.StreamUtils
import com.zendelix.sdk.objects.community.share.ShareableObject
import com.zendelix.showcase.ShareHelper.AppType
import java.io.File
import java.io.IOException
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class ShareViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the outcome of one share attempt: file is set only for a shared image, url only when a
     * sharing link arrived, and shareType on either kind of success.
     */
    class ShareState(
        val state: State,
        val file: File?,
        val shareType: AppType?,
        val url: String? = null
    ) {
        enum class State {
            IDLE, BUSY, SUCCESS, ERROR
        }
    }

    private var sharingLink: SyncLiveData<ShareableObject>? = null

    /**
     * Starts IDLE so observers have a value before any request.
     */
    private val _shareState = MutableLiveData(ShareState(
        state = ShareState.State.IDLE,
        file = null,
        shareType = null,
        url = null
    ))
    val state: LiveData<ShareState>
        get() = _shareState

    override fun onCleared() {
        super.onCleared()
        sharingLink?.stop()
    }

    fun loadSharingLink(id: String): LiveData<ShareableObject> {
        // Later calls return the first LiveData, whatever id they pass.
        if (sharingLink != null) {
            return sharingLink!!
        }

        sharingLink = object : SyncLiveData<ShareableObject>(getApplication()) {
            override fun requestSync() {
                RepositoryManager.instance(getApplication()).utils().loadSharingLink(id).async { apiResponse ->
                    value = apiResponse
                }
            }
        }.apply { start() }

        return sharingLink!!
    }

    fun shareImage(context: Context, ooiId: String, imageId: String?, imageSize: Int, appType: AppType) {
        // Clears any earlier file, type and url before the image load begins.
        _shareState.value = ShareState(ShareState.State.BUSY, null, null, null)
        OAGlide.with(context)
        .asBitmap()
            .load(SocialShareImage.builder(ooiId)
                .imageId(imageId)
                .maintainAspect(imageSize, imageSize)
                .distanceUnitTypeImperial(OoiFormatter.create(context).unitSystem == UnitSystem.IMPERIAL)
                .build())
            .into(
                ShareImageTarget(context, this, ooiId, appType)
            )
    }

    fun saveImage(context: Context, ooiId: String, imageId: String?, imageSize: Int, appType: AppType) {
        _shareState.value = ShareState(ShareState.State.BUSY, null, null, null)
        OAGlide.with(context)
            .asBitmap()
            .load(
                SocialShareImage.builder(ooiId)
                    .imageId(imageId)
                    .maintainAspect(imageSize, imageSize)
                    .distanceUnitTypeImperial(OoiFormatter.create(context).unitSystem == UnitSystem.IMPERIAL)
                    .build()
            )
            .into(
                SaveImageTarget(context, this, appType)
            )
    }

    /**
     * As a nested class it can write the ViewModel's private _shareState directly.
     */
    private class SaveImageTarget(private val context: Context, private val viewModel: ShareViewModel, private val shareType: AppType) : SimpleTarget<Bitmap>() {

        override fun onLoadFailed(errorDrawable: Drawable?) {
            viewModel._shareState.value = ShareState(ShareState.State.ERROR, null, null, null)
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            try {
                // A false result and an IOException both end as ERROR with no details.
                if (saveBitmap(context, resource)) {
                    // Success carries the app type but no file.
                    viewModel._shareState.value = ShareState(ShareState.State.SUCCESS, file = null, shareType, null)
                } else {
                    viewModel._shareState.value = ShareState(ShareState.State.ERROR, null, null, null)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                viewModel._shareState.value = ShareState(ShareState.State.ERROR, null, null, null)
            }
        }
    }

    private class ShareImageTarget(private val context: Context, private val viewModel: ShareViewModel, private val id: String, private val shareType: AppType) : SimpleTarget<Bitmap>() {

        override fun onLoadFailed(errorDrawable: Drawable?) {
            viewModel._shareState.value = ShareState(ShareState.State.ERROR, null, null, null)
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            try {
                val inputStream = StreamUtils.bitmapAsInputStream(resource, false)
                // Every share uses the same path under the cache directory.
                val externalFile = File(File(context.cacheDir, "share"), "share.jpg")
                StreamUtils.writeStreamToFile(inputStream, externalFile)

                // Success is reported only once the sharing-link LiveData emits; a null link
                // leaves url null.
                viewModel.loadSharingLink(id).observeForeverOnce { sharingLink ->
                    viewModel._shareState.value =
                        ShareState(ShareState.State.SUCCESS, externalFile, shareType, sharingLink?.url)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                viewModel._shareState.value =
                    ShareState(ShareState.State.ERROR, null, null, null)
            }
        }
    }
}
