/*
 * Adds a Host fragment that implements ImagePickerFragment.Listener to the test activity, and adds
 * the picker as its child, so the host is where the picker's result should land. The test writes a
 * three-byte file into the app's files and passes its URI to the picker's onActivityResult as a
 * gallery result. It waits until the host records a URI, then compares that file with the picked
 * one by path and by content.
 */
package app.forms

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import androidx.fragment.app.Fragment
import com.zendelix.sdk.objects.ooi.verbose.Image
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import testing.TestHost
import testing.idleUntil

/**
 * Adding an image from the gallery: the picked file is copied into the app's own files before the
 * listener gets it, so the image outlives the gallery's temporary read access.
 */
@RunWith(RobolectricTestRunner::class)
class ImagePickerFragmentTest {

    /**
     * Collects each URI the picker hands over; onImagesSelected is left empty because only the URI
     * path is exercised.
     */
    internal class Host : Fragment(), ImagePickerFragment.Listener {
        val uris = mutableListOf<Uri>()
        override fun onImagesSelected(fragment: ImagePickerFragment, images: List<Image>) = Unit
        override fun onUriSelected(fragment: ImagePickerFragment, localImage: Uri, location: Location?): Boolean {
            uris += localImage
            return true
        }
    }

    @Test
    fun pickedImageIsCopiedIntoTheApp() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val host = Host()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val picker = ImagePickerFragment.newInstance()
        host.childFragmentManager.beginTransaction().add(picker, "picker").commitNow()
        val picked = File(activity.filesDir, "gallery/photo.jpg").apply {
            parentFile?.mkdirs()
            writeBytes(byteArrayOf(1, 2, 3))
        }

        @Suppress("DEPRECATION")
        picker.onActivityResult(2, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        idleUntil { host.uris.isNotEmpty() }
        val copy = File(host.uris.single().path!!)
        // The received file must differ from the picked one while holding the same bytes, which
        // shows the listener got a copy.
        assertNotEquals(picked, copy)
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.readBytes())
        // Once it has handed over the image, the picker is expected to be removing itself or
        // already detached.
        assertTrue(picker.isRemoving || !picker.isAdded)
    }
}
