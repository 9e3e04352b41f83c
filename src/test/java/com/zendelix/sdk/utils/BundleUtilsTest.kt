/*
 * Stores a snippet in an Android Bundle under a key and reads it back as its concrete class.
 * Putting null under the same key clears it, after which reading gives null.
 */
package com.zendelix.sdk.utils

import android.os.Bundle
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BundleUtilsTest {

    @Test
    fun aSnippetComesBackAsItsOwnTypeAndNullRemovesIt() {
        // The shared mapper picks TourSnippet from the type field before the snippet goes into the
        // bundle.
        val snippet = ObjectMappers.getSharedMapper().readValue("""{"id": "300100", "type": "tour", "title": "Ridge walk"}""", OoiSnippet::class.java)
        // put returns the bundle it wrote to.
        val bundle = BundleUtils.put(Bundle(), "ooi_snippet", snippet)

        val restored = BundleUtils.getOoiSnippet(bundle, "ooi_snippet")
        // The read gives back TourSnippet, not just the base type, with id and title kept.
        assertTrue(restored is TourSnippet)
        assertEquals("300100", restored.id)
        assertEquals("Ridge walk", restored.title)

        BundleUtils.put(bundle, "ooi_snippet", null)
        assertNull(BundleUtils.getOoiSnippet(bundle, "ooi_snippet"))
    }
}
