/*
 * Binds OoiDetailViewModel to Comment objects taken from the comments repository of
 * RepositoryManager.
 */
package app.detail

import android.app.Application
import android.os.Bundle
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

/**
 * Loads and handles changes to a [Comment]
 */
class CommentDetailLiveData(
    application: Application,
    ooiId: String?,
    extras: Bundle?
) : OoiDetailViewModel<Comment>(
    application,
    RepositoryManager.instance(application).comments,
    null,
    ooiId,
    extras,
    null
) {
    override fun applyChanges(data: Comment, block: OoiDetailedBuilder<*, *>.() -> Unit): Comment {
        // Edits go through a builder from data.newBuilder(), block runs with that builder as
        // receiver, and the built Comment is returned as the changed value.
        val builder = data.newBuilder()
        builder.block()
        return builder.build()
    }
}
