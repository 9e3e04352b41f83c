/*
 * Edits a comment by copying the loaded one into a builder, letting the caller change it, then
 * saving the rebuilt comment through the repository live data.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import com.zendelix.sdk.objects.ooi.verbose.Comment
import app.detail.CommentDetailLiveData
import app.detail.OoiDetailViewModel
import app.extensions.observeForeverOnce

class CommentEditViewModel(application: Application) :
    EditOoiViewModel<Comment, Comment.Builder>(application) {

    override fun bindForm(block: (builder: Comment.Builder, ooi: Comment) -> Unit) {
        // Registered through observeForeverOnce. When the value is null, nothing is built or
        // saved. Otherwise the block sees both the builder and the unchanged original.
        repositoryLiveData.observeForeverOnce { comment ->
            comment?.let {
                val builder = comment.newBuilder()
                block(builder, comment)
                repositoryLiveData.save(builder.build())
            }
        }
    }

    override fun createRepository(
        application: Application,
        ooiId: String?,
        savedInstanceState: Bundle?,
        arguments: Bundle?
    ): OoiDetailViewModel<Comment> = CommentDetailLiveData(application, ooiId, arguments)
}
