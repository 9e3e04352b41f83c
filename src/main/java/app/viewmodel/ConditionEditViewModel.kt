/*
 * Backs a condition edit screen. The inherited repository is built with an inspection-day
 * timestamp. Three live sources supply the parent object's details, the routing tour category tree
 * and the condition category tree. Each source is created and started on its first request, reused
 * after that, and stopped in onCleared. reload also asks the detail source to resync, and bindForm
 * applies one edit to the loaded condition and saves it.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import app.detail.CategoryTreeLiveData
import app.detail.ConditionRepository
import app.detail.OoiDetailSource
import app.extensions.observeForeverOnce
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.TimestampUtils

class ConditionEditViewModel(application: Application) : EditOoiViewModel<Condition, Condition.Builder>(application) {
    private var ooiDetailSource: OoiDetailSource? = null

    private var routingTreeSource: CategoryTreeLiveData? = null

    private var conditionTreeSource: CategoryTreeLiveData? = null

    override fun reload() {
        super.reload()
        // The detail source is resynced only if ooiDetail has already created it; before that the
        // call is skipped.
        ooiDetailSource?.requestSync()
    }

    /**
     * parentId is used only on the first call; later calls return the cached source even when a
     * different id is passed.
     */
    fun ooiDetail(parentId: String): LiveData<OoiDetailed> {
        ooiDetailSource?.let {
            return it
        }
        return OoiDetailSource(
            application = getApplication(),
            ooiId = parentId,
        ).also {
            it.start()
            ooiDetailSource = it
        }
    }

    fun routingTourTree(): LiveData<CategoryTree> {
        routingTreeSource?.let {
            return it
        }
        return CategoryTreeLiveData(
            application = getApplication(),
            categoryType = CategoryTreeLiveData.CategoryTreeType.ROUTING_TOUR_TREE,
        ).also {
            it.start()
            routingTreeSource = it
        }
    }

    fun conditionTree(): LiveData<CategoryTree> {
        conditionTreeSource?.let {
            return it
        }
        return CategoryTreeLiveData(
            application = getApplication(),
            categoryType = CategoryTreeLiveData.CategoryTreeType.CONDITION_TREE,
            includeSub = false,
        ).also {
            it.start()
            conditionTreeSource = it
        }
    }

    override fun onCleared() {
        super.onCleared()
        ooiDetailSource?.stop()
        routingTreeSource?.stop()
        conditionTreeSource?.stop()
    }

    override fun createRepository(
        application: Application,
        ooiId: String?,
        savedStateArguments: Bundle?,
        extras: Bundle?,
    ) = ConditionRepository(
        application = application,
        ooiId = ooiId,
        extras = Bundle().apply {
            // The timestamp goes in first, so a dayOfInspection entry in the caller's extras,
            // copied in by putAll, replaces it.
            putString("dayOfInspection", TimestampUtils.iso8601Timestamp())
            extras?.let { putAll(it) }
        },
    )

    override fun bindForm(block: Condition.Builder.(Condition) -> Unit) {
        // The block edits a builder made from the current condition, and the built copy is saved
        // back; a null condition saves nothing.
        repositoryLiveData.observeForeverOnce { condition ->
            if (condition == null) return@observeForeverOnce
            val builder = condition.newBuilder()
            builder.block(condition)
            repositoryLiveData.save(builder.build())
        }
    }
}
