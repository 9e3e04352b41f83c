/*
 * Drives OoiSnippetLoader, a LiveData that each test observes forever so it stays active, starts,
 * and then polls with idleUntil until its value holds the expected items. The first test seeds the
 * PLANNED basket through BasketsRepository and loads it through a BasketOoiDataSource. It then
 * hands the loader a filtered list and calls delete, and checks that the repository and the
 * loader's value agree. The second waits for RepositoryManager to finish initializing before it
 * builds the My Map loader.
 */
package app.detail

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper
import app.nearby.BasketOoiDataSource
import app.nearby.RepositoryQueryOoiDataSource
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.MyMapRepositoryQuery
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/**
 * A basket shown as a list: its contents load from the API server, and removing one from the list
 * writes the basket back without it; My Map's list before anything was added to it is empty.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OoiSnippetLoaderTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun removedItemIsWrittenBackToTheBasket() {
        val app = RuntimeEnvironment.getApplication()
        // Sets up a test WorkManager so that code scheduling work through WorkManager can run
        // under Robolectric.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val baskets = RepositoryManager.instance(app).baskets
        val basketId = BasketsRepository.BasketId.PLANNED.localId
        // ADD puts both "t1" and "p1" into the basket, and sync() blocks until the write is done,
        // so the loader below starts from two items.
        baskets.updateItems(basketId, BasketsRepository.Utils.BasketOp.ADD, "t1", "p1").sync()

        val loader = OoiSnippetLoader(app, 10, BasketOoiDataSource(basketId))
        // The empty observer only keeps the loader active so that it delivers values to value.
        loader.observeForever { }
        loader.start()
        idleUntil { loader.value?.items?.size == 2 }

        // The order matters: appendData gets the loaded list without "t1", and only then does
        // delete write the basket back from that list.
        loader.appendData(loader.value!!.items!!.filter { it.id != "t1" })
        loader.delete()
        // The wait reads the repository, not the loader, so it ends only once the write has
        // reached the basket itself.
        idleUntil { baskets.isContainedIn(basketId, "p1") && !baskets.isContainedIn(basketId, "t1") }
        assertEquals(listOf("p1"), loader.value?.items?.map { it.id })
    }

    @Test
    fun myMapListBeforeAnyAddIsEmpty() {
        val app = RuntimeEnvironment.getApplication()
        var open = false
        // The callback sets open once the manager reports it is fully initialized, and the loader
        // is built only after that.
        RepositoryManager.instance(app).waitFullyInitialized { open = true }
        idleUntil { open }

        val myMap = OoiSnippetLoader(app, 10, RepositoryQueryOoiDataSource(MyMapRepositoryQuery.builder().build()))
        myMap.observeForever { }
        myMap.start()
        idleUntil { myMap.value != null }
        assertEquals(emptyList<String>(), myMap.value?.items?.map { it.id })
    }
}
