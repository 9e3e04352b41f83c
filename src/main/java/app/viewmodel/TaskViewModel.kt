/*
 * Edits a Task whose repository is a TaskLiveData. bindForm lets a caller change a builder made
 * from the loaded task, and the rebuilt task is then saved back through repositoryLiveData.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.detail.OoiDetailViewModel
import app.detail.TaskLiveData
import app.extensions.observeForeverOnce
import com.zendelix.sdk.objects.ooi.verbose.Task

class TaskViewModel(application: Application) : EditOoiViewModel<Task, Task.Builder>(application) {

    override fun createRepository(application: Application, id: String?, arguments: Bundle?, savedInstance: Bundle?): OoiDetailViewModel<Task> {
        return TaskLiveData(application, id, savedInstance)
    }

    override fun bindForm(updateBuilder: (builder: Task.Builder, ooi: Task) -> Unit) {
        repositoryLiveData.observeForeverOnce { ooi -> onTaskUpdated(updateBuilder, ooi) }
    }

    private fun onTaskUpdated(updateBuilder: (builder: Task.Builder, ooi: Task) -> Unit, task: Task?) {
        // A null task stops here, so nothing is built or saved.
        if (task == null) {
            return
        }

        val builder = task.newBuilder()
        // updateBuilder receives both the builder and the unchanged task, so it can read old
        // values while setting new ones.
        updateBuilder(builder, task)
        val updatedTask = builder.build()
        repositoryLiveData.save(updatedTask)
    }
}
