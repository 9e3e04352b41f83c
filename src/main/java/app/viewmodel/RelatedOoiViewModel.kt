/*
 * Builds a merged, newest-first list of the comments, conditions and tasks attached to one parent
 * object, alongside an inherited pager created from a parcelled OoiDataSource argument.
 * loadRelated decides which of three sync-backed sources to create from the requested related
 * types and gives each type that was not requested an empty placeholder. It combines all three in
 * a CompositeLiveData that emits only once each of them holds a list. Every sync source listens
 * for sync-manager reset broadcasts and for create, update and delete broadcasts of its own
 * repository type, and its queries leave out deleted objects. The combined result is cached for
 * one parent id and stopped when the id changes or the view model is cleared.
 */
package app.viewmodel

import com.zendelix.sdk.api.sync.loadTasks
import com.zendelix.sdk.api.sync.loadComments
import com.zendelix.sdk.api.sync.loadConditions
import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.detail.CompositeLiveData
import app.detail.OoiDataPager
import app.detail.PagerLiveData
import app.detail.SyncLiveData
import app.nearby.OoiDataSource
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.CommentsRepositoryQuery
import com.zendelix.sdk.api.sync.query.ConditionsRepositoryQuery
import com.zendelix.sdk.api.sync.query.TasksRepositoryQuery
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Task

class RelatedOoiViewModel(application: Application) : ChallengeViewModel2<OoiDetailed>(application) {
    /**
     * Pairs a parent id with the combined source last built for it. It holds at most one entry, so
     * switching to another id drops the old one.
     */
    private var cachedResult: Pair<String, SyncLiveData<List<OoiDetailed>>>? = null

    override fun onCleared() {
        // The cached source is stopped before the reference is cleared, so it does not keep
        // running after the view model is gone.
        cachedResult?.second?.stop()
        cachedResult = null
        super.onCleared()
    }

    /**
     * Each of these helpers creates a new source on every call; only the combined result in
     * loadRelated is cached.
     */
    private fun conditionsFor(parentId: String): LiveData<List<Condition>> {
        return ConditionsLiveData(
            parentId = parentId,
            viewModel = this,
            application = getApplication(),
            broadcastIntentFilters = arrayOf(
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.CONDITIONS, "*"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CONDITIONS, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CONDITIONS, "*"),
            ),
        )
    }

    /**
     * label narrows the fetched comments to those that carry it; a null label keeps all of them.
     */
    private fun commentsFor(parentId: String, label: Label?): LiveData<List<Comment>> {
        return CommentsLiveData(
            parentId = parentId,
            viewModel = this,
            label = label,
            application = getApplication(),
            broadcastIntentFilters = arrayOf(
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.COMMENTS, "*"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.COMMENTS, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.COMMENTS, "*"),
            ),
        )
    }

    private fun tasksFor(parentId: String): LiveData<List<Task>> {
        return TasksLiveData(
            parentId = parentId,
            viewModel = this,
            application = getApplication(),
            broadcastIntentFilters = arrayOf(
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.TASKS, "*"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TASKS, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TASKS, "*"),
            ),
        )
    }

    fun loadRelated(
        parentId: String,
        types: Set<RelatedQuery.Type>,
    ): LiveData<List<OoiDetailed>> {
        // For the same parent id the cached source is returned unchanged, even if the requested
        // types differ. For a different id the old source is stopped before a new one is built.
        cachedResult?.let {
            if (it.first == parentId) {
                return it.second
            }
            it.second?.stop()
        }

        // An empty set means all related types
        val typesOfRelated = types.toMutableSet()
        // Example: an empty set becomes every RelatedQuery.Type, so comments, conditions and tasks
        // are all loaded.
        if (typesOfRelated.isEmpty()) {
            typesOfRelated.addAll(RelatedQuery.Type.values())
        }

        // Comments, reviews, questions and community images all come from the comments repository,
        // so any one of them creates a single comments source.
        val commentsResult = when {
            typesOfRelated.contains(RelatedQuery.Type.COMMENTS) ||
                typesOfRelated.contains(RelatedQuery.Type.REVIEWS) ||
                typesOfRelated.contains(RelatedQuery.Type.QUESTIONS) ||
                typesOfRelated.contains(RelatedQuery.Type.COMMUNITY_IMAGES) ->
                commentsFor(
                    parentId = parentId,
                    label = when {
                        // A label filter applies only when the set holds exactly one type.
                        // {REVIEWS} gives Label.REVIEW, but {REVIEWS, QUESTIONS} gives null and
                        // loads every comment unfiltered.
                        typesOfRelated.size == 1 && typesOfRelated.contains(RelatedQuery.Type.REVIEWS) -> Label.REVIEW
                        typesOfRelated.size == 1 && typesOfRelated.contains(RelatedQuery.Type.QUESTIONS) -> Label.QUESTION
                        else -> null
                    },
                )
            else -> MutableLiveData<List<Comment>>().apply { value = emptyList() }
        }
        // A kind that was not requested gets a source already set to an empty list, so the merge
        // below is not held back waiting for it.
        val conditionsResult = when {
            typesOfRelated.contains(RelatedQuery.Type.CONDITIONS) -> conditionsFor(parentId)
            else -> MutableLiveData<List<Condition>>().apply { value = emptyList() }
        }
        val tasksResult = when {
            typesOfRelated.contains(RelatedQuery.Type.TASKS) -> tasksFor(parentId)
            else -> MutableLiveData<List<Task>>().apply { value = emptyList() }
        }

        // Each source's callback merges only when the other two already hold values, so nothing is
        // emitted until all three lists have arrived. After that, any change re-merges all three.
        return CompositeLiveData<List<OoiDetailed>>(application = getApplication())
            .apply {
                addSource(commentsResult) { c ->
                    when {
                        // A null list from this source leaves the current merged value as it is.
                        c == null -> return@addSource
                        else -> conditionsResult.value?.let { cr ->
                            tasksResult.value?.let { tr ->
                                value = mergeAndSort(c, cr, tr)
                            }
                        }
                    }
                }
                addSource(conditionsResult) { cr ->
                    when {
                        cr == null -> return@addSource
                        else -> commentsResult.value?.let { c ->
                            tasksResult.value?.let { tr ->
                                value = mergeAndSort(c, cr, tr)
                            }
                        }
                    }
                }
                addSource(tasksResult) { tr ->
                    when {
                        tr == null -> return@addSource
                        else -> commentsResult.value?.let { c ->
                            conditionsResult.value?.let { cr ->
                                value = mergeAndSort(c, cr, tr)
                            }
                        }
                    }
                }
            }.also {
                // The source is started before it is returned and cached; it is stopped later by
                // loadRelated on an id change or by onCleared.
                it.start()
                cachedResult = parentId to it
            }
    }

    /**
     * Concatenates the three lists and sorts them by last-modified timestamp in descending order.
     * compareValues ranks null below any value, so items without meta or a timestamp end up last.
     * Ties keep the order comments, conditions, tasks, because sortedWith is stable.
     */
    private fun mergeAndSort(
        comments: List<Comment>,
        conditions: List<Condition>,
        tasks: List<Task>,
    ): List<OoiDetailed> {

        // Most recently modified first
        val all = buildList<OoiDetailed> {
            addAll(comments)
            addAll(conditions)
            addAll(tasks)
        }.sortedWith { o1, o2 ->
            compareValues(o2.meta?.timestamp?.lastModifiedAt, o1.meta?.timestamp?.lastModifiedAt)
        }

        return all
    }

    /**
     * Valid only when the arguments carry an OoiDataSource parcelable under ARGS_OOI_DATA_SOURCE;
     * null arguments are invalid.
     */
    override fun hasValidArguments(arguments: Bundle?): Boolean =
        arguments?.getParcelable<OoiDataSource>(ARGS_OOI_DATA_SOURCE) != null

    /**
     * Matches hasValidArguments: it returns null without the parcelable, and otherwise wraps the
     * data source in an OoiDataPager.
     */
    override fun createDataSource(arguments: Bundle?): PagerLiveData<OoiDetailed>? =
        when (val dataSource = arguments?.getParcelable<OoiDataSource>(ARGS_OOI_DATA_SOURCE)) {
            null -> null
            else -> OoiDataPager(getApplication(), 10, dataSource)
        }

    companion object {
        private const val ARGS_OOI_DATA_SOURCE = "ooi_data_source"
    }

    /**
     * Live list of one parent's conditions. Each requestSync runs an async repository query and
     * replaces value with the result, using an empty list when the load yields null.
     */
    private class ConditionsLiveData(
        private val parentId: String,
        private val viewModel: RelatedOoiViewModel,
        application: Application,
        broadcastIntentFilters: Array<IntentFilter>,
    ) : SyncLiveData<List<Condition>>(
        application = application,
        intentFilters = broadcastIntentFilters,
    ) {
        override fun requestSync() {
            // The filter leaves out only DELETED, so the query asks for every other sync state.
            val syncStates = SyncObject.State.values().filter { it != SyncObject.State.DELETED }

            val query = ConditionsRepositoryQuery.builder()
                .parentId(parentId)
                .syncStates(syncStates)
                .build()

            RepositoryManager.instance(viewModel.getApplication<Application>()).conditions
                .loadConditions(query)
                .async(::postConditions)
        }

        private fun postConditions(conditions: List<Condition>?) {
            value = conditions ?: emptyList()
        }
    }

    /**
     * Comments for one parent, fetched with the same non-deleted state filter as conditions. The
     * label, if any, is applied in memory after loading, not in the query.
     */
    private class CommentsLiveData(
        private val parentId: String,
        private val viewModel: RelatedOoiViewModel,
        private val label: Label?,
        application: Application,
        broadcastIntentFilters: Array<IntentFilter>,
    ) : SyncLiveData<List<Comment>>(
        application = application,
        intentFilters = broadcastIntentFilters,
    ) {
        override fun requestSync() {
            val syncStates = SyncObject.State.values().filter { it != SyncObject.State.DELETED }

            val query = CommentsRepositoryQuery.builder()
                .parentId(parentId)
                .syncStates(syncStates)
                .build()

            RepositoryManager.instance(viewModel.getApplication<Application>()).comments
                .loadComments(query)
                .async { comments -> filterAndPost(label = label, comments = comments) }
        }

        private fun filterAndPost(label: Label?, comments: List<Comment>?) {
            // With a null label the list passes through unchanged. With a label, a null result
            // becomes empty; otherwise only the comments for which hasLabel returns true remain.
            value = when {
                label == null -> comments ?: emptyList()
                comments != null -> comments.filter {
                    it.hasLabel(label)
                }
                else -> emptyList()
            }
        }
    }

    /**
     * Tasks for one parent, loaded the same way as conditions: non-deleted states, an async query,
     * and a null result posted as an empty list.
     */
    private class TasksLiveData(
        private val parentId: String,
        private val viewModel: RelatedOoiViewModel,
        application: Application,
        broadcastIntentFilters: Array<IntentFilter>,
    ) : SyncLiveData<List<Task>>(
        application = application,
        intentFilters = broadcastIntentFilters,
    ) {
        override fun requestSync() {
            val syncStates = SyncObject.State.values().filter { it != SyncObject.State.DELETED }

            val query = TasksRepositoryQuery.builder()
                .parentId(parentId)
                .syncStates(syncStates)
                .build()

            RepositoryManager.instance(viewModel.getApplication<Application>()).tasks
                .loadTasks(query)
                .async(::postTasks)
        }

        private fun postTasks(tasks: List<Task>?) {
            value = tasks ?: emptyList()
        }
    }
}
