/*
 * Checks ProjectRegion.isOutside for three points and for null, each against the region it reads
 * through the application context.
 */
package geo

import com.zendelix.sdk.objects.ApiLocation
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProjectRegionTest {

    @Test
    fun aPointIsOutsideOnlyBeyondTheAppsRegion() {
        val context = RuntimeEnvironment.getApplication()
        assertFalse(ProjectRegion.isOutside(context, ApiLocation(47.5, 11.1)))
        assertFalse(ProjectRegion.isOutside(context, ApiLocation(45.8, 5.9)))
        // Only this third point counts as outside.
        assertTrue(ProjectRegion.isOutside(context, ApiLocation(53.55, 9.99)))
        // A null location is not reported as outside.
        assertFalse(ProjectRegion.isOutside(context, null))
    }
}
