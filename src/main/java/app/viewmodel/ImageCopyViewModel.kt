/*
 * Copies the content of source URIs into files at the paths of destination URIs off the main
 * thread, and publishes the destinations that were written. copyUris builds and starts one
 * ImageCopyLoader and caches it, and returns it on every later call whatever map is passed.
 * onCleared stops it. The loader's requestSync runs the copy inside an SDK Block and posts the
 * resulting list to its value.
 */
package app.viewmodel

import com.zendelix.sdk.api.Block
import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.util.StreamUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageCopyViewModel(application: Application) : AndroidViewModel(application) {

    /** The copy loader. */
    private var copyLoader: ImageCopyLoader? = null

    /** Copy the given URIs from the left to the right. */
    fun copyUris(uris: Map<Uri?, Uri>): LiveData<List<Uri>> = copyLoader ?:
        ImageCopyLoader(uris, getApplication()).apply {
            start()
            copyLoader = this
        }

    override fun onCleared() {
        super.onCleared()

        copyLoader?.stop()
    }

    private class ImageCopyLoader(
        private val uris: Map<Uri?, Uri>,
        application: Application)
            : SyncLiveData<List<Uri>>(application) {

        override fun requestSync() {
            api.util()
                .block(Block { copyUrisToFiles(uris, this) })
                .async { value = it }
        }

        companion object {
            private fun copyUrisToFiles(uris: Map<Uri?, Uri>, loader: ImageCopyLoader): List<Uri> {
                // the map contains: [SOURCE uri, DESTINATION uri]
                return ArrayList<Uri>().apply {
                    for ((first, second) in uris) {
                        // A destination without a path, a missing source stream or an IOException
                        // drops that entry while the rest go on. For example, three entries with
                        // the second failing yield a list of the first and third.
                        val right = second.path?.let { path ->
                            try {
                                // Opening the stream creates or truncates the file, so a null
                                // source stream still leaves an empty file behind.
                                val outputStream = FileOutputStream(File(path))
                                outputStream.use { _ ->
                                StreamUtils.getStreamFromUri(loader.application, first)?.let {
                                    StreamUtils.copyStream(it, outputStream)
                                    // use closes the stream again afterwards, which has no effect
                                    // on an already closed FileOutputStream.
                                    outputStream.close()
                                    // return the destination uri on success
                                    second
                                } ?: run {
                                    outputStream.close()
                                    null
                                }
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                                null
                            }
                        }
                        if (right != null) {
                            add(right)
                        }
                    }
                }
            }
        }
    }
}
