/*
 * Turns a document, given either as a URI or as a Document, into a local file in the cache
 * directory and exposes it as LiveData. Each loader opens an input stream and chains it into a
 * request that writes the stream to disk, then posts the file or null. Only one source is kept:
 * the first call to fromUri or fromDocument fixes it, and later calls return that same source
 * whatever argument they pass.
 */
package app.viewmodel

import com.zendelix.sdk.api.Block
import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.util.StreamUtils
import com.zendelix.sdk.chain
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.utils.UrlUtils
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.io.InputStream

class DocumentViewModel(application: Application) : AndroidViewModel(application) {

    private var documentSource: SyncLiveData<File>? = null

    override fun onCleared() {
        super.onCleared()
        documentSource?.stop()
    }

    fun fromUri(uri: Uri): LiveData<File> {
        documentSource?.let { return it }
        return UriDocumentLoader(uri, this, getApplication()).also { it.start() }.also { documentSource = it }
    }

    fun fromDocument(document: Document): LiveData<File> {
        documentSource?.let { return it }
        return IdDocumentLoader(this, document, getApplication()).also { it.start() }.also { documentSource = it }
    }

    /**
     * Every call writes to the same path, documents/Document.pdf under the cache directory, so a
     * new document replaces the previous one. An IOException yields null, which the loaders post
     * to observers.
     */
    private fun writeDocument(inputStream: InputStream): File? {
        var outputFile: File? = null

        try {
            val dir = File(getApplication<Application>().cacheDir, "documents")
            outputFile = File(dir, "Document.pdf")

            StreamUtils.writeStreamToFile(inputStream, outputFile)
        } catch (e: IOException) {
            e.printStackTrace()
            outputFile = null
        }

        return outputFile
    }

    private fun createRequest(oax: OAX, stream: InputStream): BaseRequest<File?> {
        // Wrapping the file write in a Block makes it a request that can be chained after the
        // stream request.
        return oax.util().block(Block {
            writeDocument(stream)
        })
    }

    private class UriDocumentLoader(
        private val uri: Uri,
        private val viewModel: DocumentViewModel,
        application: Application
    ) : SyncLiveData<File>(application) {

        override fun requestSync() {
            // The URI is opened as an HTTP request through the SDK, and its stream is then handed
            // to the file-writing request.
            val stream = api.util().inputStream(Request.Builder()
                .url(UrlUtils.ensureHttpUrl(uri.toString()))
                .build())

            stream.chain {
                viewModel.createRequest(api, it)
            }.async {
                postFile(it)
            }
        }

        private fun postFile(it: File?) {
            value = it
        }
    }

    private class IdDocumentLoader(
        private val viewModel: DocumentViewModel,
        private val document: Document,
        application: Application
    ) : SyncLiveData<File>(application) {

        override fun requestSync() {
            val stream = RepositoryManager
                .instance(viewModel.getApplication<Application>())
                .loadDocument(document.id)

            // The chainOptional step receives null when no local copy exists. It then falls back
            // to the document's remote url. Otherwise it wraps the local stream in a result
            // request, and that stream is still null when the url is missing too.
            stream.chainOptional {
                // Fall back to the remote document url
                if (it == null && document.url != null) {
                    return@chainOptional api.util().inputStream(Request.Builder()
                        .url(UrlUtils.ensureHttpUrl(document.url))
                        .build())
                }

                return@chainOptional RequestFactory.createResultRequest(it)
            }.chain {
                viewModel.createRequest(api, it)
            }.async {
                postFile(it)
            }
        }

        private fun postFile(it: File?) {
            value = it
        }
    }
}
