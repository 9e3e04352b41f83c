/*
 * Robolectric test that a document created from a file in the app's files directory is read back
 * as a file with the same text through DocumentViewModel.
 */
package app.viewmodel

import android.app.Application
import android.net.Uri
import com.zendelix.sdk.OA
import com.zendelix.sdk.api.sync.RepositoryManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import testing.idleUntil

/** A document added to a content is kept on the device and opens from there as a file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentViewModelTest {

    @Test
    fun storedDocumentOpensAsAFile() {
        val app = RuntimeEnvironment.getApplication()
        // The shared configuration is set to null before the repository is used.
        OA.sharedConfiguration = null
        val picked = File(app.filesDir, "opening-hours.pdf").apply { writeText("Open daily 8-18") }
        val facilities = RepositoryManager.instance(app).facilities
        val stored = facilities.createDocument(facilities.newDocument(Uri.fromFile(picked).toString(), "f1")).sync()!!

        val file = DocumentViewModel(app).fromDocument(stored)
        // An empty observer keeps the LiveData active; the test then idles until a file arrives.
        file.observeForever { }
        idleUntil { file.value != null }
        assertEquals("Open daily 8-18", file.value?.readText())
    }
}
