/*
 * Checks that the licence editor, added as a child of a fragment that implements its listener,
 * fills the author field from the image's meta and reports each later edit in the order it is
 * made, tagged with the image's id. The Host records every callback as a key and value pair, so
 * one equality check covers order, id and value together.
 */
package com.zendelix.showcase.modules

import android.app.Application
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.License
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.verbose.Image
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

/**
 * The image's licence, author and source: each choice is reported at once with the image's id,
 * "no author" as null, and a licence of the server's list with its id and title.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditImageLicenseFragmentTest {

    /**
     * The editor is added to this fragment's child manager, so the Host is the listener its
     * callbacks reach; each callback appends a "kind:imageId" key with the reported value, and a
     * licence is kept only as its id.
     */
    class Host : Fragment(), EditImageLicenseFragment.EditImageLicenseListener {
        val reports = mutableListOf<Pair<String, Any?>>()
        override fun onLicenseChanged(imageId: String, license: License?) { reports += "license:$imageId" to license?.id }
        override fun onAuthorChanged(imageId: String, author: String?) { reports += "author:$imageId" to author }
        override fun onSourceChanged(imageId: String, source: String?) { reports += "source:$imageId" to source }
    }

    @get:Rule val api = ApiServerRule()

    @Test
    fun choicesAreReportedWithTheImageId() {
        // The image carries an author in its meta, so the author field starts filled and choosing
        // no author has something to clear.
        val image = Image.builder().id("img1")
            .meta(Meta.builder().author(Author.builder().name("Anna").build()).build()).build()
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val host = Host()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val fragment = EditImageLicenseFragment.create(image)
        // commitNow runs the transaction at once, so requireView on the next line already returns
        // the inflated view.
        host.childFragmentManager.beginTransaction().add(fragment, "license").commitNow()
        val view = fragment.requireView()

        assertEquals("Anna", view.findViewById<EditText>(R.id.author).text.toString())
        view.findViewById<RadioButton>(R.id.checkbox_no_author).performClick()
        view.findViewById<EditText>(R.id.source).setText("Tourist office")

        val licenses = view.findViewById<LinearLayout>(R.id.license_layout)
        // The licence rows load asynchronously, so the click waits until the terms row and at
        // least one server licence row exist.
        idleUntil { licenses.childCount >= 2 }
        // The first option is the platform's terms; the next ones the server's licences.
        licenses.getChildAt(1).performClick()

        // The order of the list follows the actions above, and the no-author choice must be
        // reported as null.
        assertEquals(
            listOf("author:img1" to null, "source:img1" to "Tourist office", "license:img1" to "cc-by"),
            host.reports,
        )
    }
}
