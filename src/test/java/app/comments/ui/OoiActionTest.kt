package app.comments.ui

import android.app.Application
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.navigation.R
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.verbose.Track
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The detail page's actions: which menu item runs which action, and when a recording can be resumed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OoiActionTest {

    @Test
    fun menuItemsMapToTheirActions() {
        assertEquals(OoiAction.REQUEST_DOWNLOAD, OoiAction.actionForMenuItem(R.id.ooi_menu_download))
        assertEquals(OoiAction.OPEN_GETTING_THERE_DIALOG, OoiAction.actionForMenuItem(R.id.ooi_menu_plan_a_route))
        assertEquals(OoiAction.STAR_LIST, OoiAction.actionForMenuItem(R.id.ooi_menu_following))
        assertNull(OoiAction.actionForMenuItem(R.id.share))
    }

    @Test
    fun recordingIsResumableOnlyWithinAnHourOfItsLastPoint() {
        val context = RuntimeEnvironment.getApplication()
        fun trackEndingAgo(minutes: Long): Track {
            val point = ApiLocation.builder().latitude(47.9).longitude(8.1).build()
            val now = System.currentTimeMillis()
            return Track.builder().id("track-1").title("Evening walk")
                .geoJson(GeoJson.builder().coordinates(listOf(point)).timestamps(listOf(now - minutes * 60_000)).build())
                .build() as Track
        }
        // A one-point track ten minutes old: its only timestamp is the newest and must be seen.
        assertTrue(OoiAction.RESUME_RECORDING.isAvailableFor(context, trackEndingAgo(10)))
        assertFalse(OoiAction.RESUME_RECORDING.isAvailableFor(context, trackEndingAgo(90)))
        // A track without a line has nothing to resume, and its JSON still has no line.
        val lineless = Track.builder().id("track-2").title("Draft").build() as Track
        assertFalse(OoiAction.RESUME_RECORDING.isAvailableFor(context, lineless))
        assertFalse(ObjectMappers.getSharedMapper().valueToTree<JsonNode>(lineless).has("geoJson"))
    }
}
