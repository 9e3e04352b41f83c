/*
 * Signs in by running SessionRequests.login2 through runLoader with a Bundle of credentials. It
 * then builds a RecommendationsQueryProvider for SOCIAL recommendations with caching switched on,
 * round-trips it through a Parcel, and loads recommendations from the restored copy. The first
 * page is read with a blocking sync on a separate thread, which the test joins for up to 60
 * seconds.
 */
package app.nearby

import android.app.Application
import android.os.Bundle
import android.os.Parcel
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.paging.Pager
import loader.SessionRequests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.runLoader

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecommendationsQueryProviderTest {

    @get:Rule val api = ApiServerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun peopleToFollowComeFromTheSourceRestoredFromItsParcel() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val params = Bundle().apply {
            putString("login_user_name", "hiker@example.org")
            putString("login_password", "summit-2026")
        }
        // The login must succeed first, because which ids are recommended depends on the signed-in
        // user.
        assertTrue(runLoader(SessionRequests.login2(app, params))!!.isSuccess)

        val source = RecommendationsQueryProvider(UserRecommendationsQuery.builder().type(UserRecommendationsQuery.Type.SOCIAL).build())
            .apply { isCacheEnabled = true }
        val parcel = Parcel.obtain()
        source.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = RecommendationsQueryProvider.CREATOR.createFromParcel(parcel)
        assertEquals(UserRecommendationsQuery.Type.SOCIAL, restored.query.type)
        // Both the query type and the cache flag must come back from the parcel.
        assertTrue(restored.isCacheEnabled)

        var pager: Pager<OoiSnippet>? = null
        restored.loadSnippets(OAX(app), 20, -1, CachingOptions.builder().build()) { pager = it }
        var ids: List<String>? = null
        // If the load takes longer than 60 s, join returns with ids still null and the check below
        // fails.
        Thread { ids = pager!!.next()?.sync()?.map { it.id } }.also { it.start() }.join(60_000)
        // The signed-in hiker is not recommended to herself; the biker she doesn't follow is.
        assertTrue(ids.toString(), "u1002" in ids!!)
        assertFalse("u1001" in ids!!)
    }
}
