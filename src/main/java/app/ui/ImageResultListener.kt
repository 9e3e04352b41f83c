/*
 * Callback that receives an image and an update type, either of which may be null.
 */
package app.ui

import com.zendelix.sdk.objects.ooi.verbose.Image

/**
 * Receives image results.
 */
interface ImageResultListener {

    fun onImageResult(updateType: String?, image: Image?)
}
