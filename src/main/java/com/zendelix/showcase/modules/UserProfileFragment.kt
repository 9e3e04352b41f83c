/*
 * Shows one user's profile from a User held in a field. onCreateView finds the views and the
 * action hosts among the content container's children. loadUser fetches the user by the id
 * argument and binds it, and bind fills the name, counts, follow buttons and each host's header.
 * While resumed, the fragment listens to sync status, so a finished community sync of either
 * social list reloads the user. Actions from the hosts and from the follow buttons all run through
 * onActionSelected on the current user.
 */
package com.zendelix.showcase.modules

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.social.ui.FollowStateBinder
import app.userprofile.actions.UserProfileAction
import app.userprofile.actions.UserProfileActionHost
import app.userprofile.actions.UserProfileActionListener
import binding.LayoutBinding
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.views.StandardButton
import formatting.OoiFormatter

/**
 * A user's profile: name, follower and following counts, the follow button and the profile's
 * sections, whose actions ([UserProfileAction]) this screen performs. The user is loaded by the
 * "ooi_id" argument and again after each finished sync of the social lists, so the counts follow
 * a follow or unfollow.
 */
class UserProfileFragment : AppFragment(), UserProfileActionListener, RepositoryManager.SyncStatusListener {

    private var user: User? = null
    private var nameView: TextView? = null
    private var followersView: TextView? = null
    private var followingView: TextView? = null
    private var followButton: StandardButton? = null
    private var followingButton: StandardButton? = null
    /**
     * Filled per view and emptied in onDestroyView.
     */
    private var actionHosts: List<UserProfileActionHost> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LayoutBinding.inflate(R.layout.fragment_user_profile, inflater, container)
        setupToolbar(binding.findView<Toolbar>(R.id.toolbar))
        nameView = binding.findView(R.id.user_name)
        followersView = binding.findView(R.id.text_followers)
        followingView = binding.findView(R.id.text_following)
        followButton = binding.findView(R.id.button_follow)
        followingButton = binding.findView(R.id.button_following)
        val content = binding.findView<ViewGroup>(R.id.content_container)
        // Only direct children of the content container that implement UserProfileActionHost
        // count; each reports its actions back here.
        actionHosts = (0 until content.childCount).mapNotNull { content.getChildAt(it) as? UserProfileActionHost }
        actionHosts.forEach { it.setActionListener(this) }
        setupRootView(binding.root)
        // A user set by newInstance, or loaded before the view existed, is shown at once.
        user?.let { bind(it) }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        RepositoryManager.instance(requireContext()).registerSyncStatusListener(this)
        // Reloaded on every resume, so returning to the screen refreshes the counts.
        loadUser()
    }

    override fun onPause() {
        super.onPause()
        RepositoryManager.instance(requireContext()).unregisterSyncStatusListener(this)
    }

    override fun onDestroyView() {
        // Cleared with the view, so a later bind reaches no host of a destroyed view.
        actionHosts = emptyList()
        super.onDestroyView()
    }

    override fun onActionSelected(action: UserProfileAction) {
        // Ignored until a user is known.
        val user = user ?: return
        action.open(this, user, emptyList())
    }

    /** A finished sync of the social lists changes the counts: the user is loaded again. */
    override fun onStatusChanged(authority: SyncAuthority, syncStatus: SyncStatus) {
        if (authority == SyncAuthority.COMMUNITY && !syncStatus.isRunning &&
            syncStatus.doneRepositories.any { it == Repository.Type.SOCIAL_FOLLOWING || it == Repository.Type.SOCIAL_FOLLOWERS }
        ) {
            // The status may arrive off the main thread. In that case the reload is posted to the
            // view, and it is dropped when there is no view.
            if (Looper.myLooper() == Looper.getMainLooper()) loadUser() else view?.post { loadUser() }
        }
    }

    private fun loadUser() {
        val id = arguments?.getString(ARG_USER_ID) ?: return
        OAX(requireContext()).contents().loadUsers(listOf(id)).async { users ->
            val loaded = users?.firstOrNull() ?: return@async
            if (isAdded) {
                user = loaded
                // Without a view, only the field is set; onCreateView binds it later.
                if (view != null) bind(loaded)
            }
        }
    }

    private fun bind(user: User) {
        val context = requireContext()
        nameView?.text = user.title
        FollowStateBinder.bindFollowCounts(
            context = context,
            ooi = user,
            followersView = followersView,
            followingView = followingView,
        )
        // Both buttons go through onActionSelected, so they act on the user held at click time.
        FollowStateBinder.bindFollowButtons(
            context, user,
            followButton, { onActionSelected(UserProfileAction.FOLLOW) },
            followingButton, { onActionSelected(UserProfileAction.UNFOLLOW) },
        )
        val oax = OAX(context)
        val requests = OAGlide.with(this)
        val formatter = OoiFormatter.create(context)
        // Each action host gets the same OAX instance, image requests and formatter to draw its
        // header for this user.
        actionHosts.forEach { it.bindHeader(oax, requests, formatter, user) }
    }

    companion object {
        private const val ARG_USER_ID = "ooi_id"

        /** The profile of [user], shown at once and then loaded again. */
        @JvmStatic
        fun newInstance(context: Context, user: User): UserProfileFragment =
            newInstance(context, user.id).also { it.user = user }

        /** The profile of a content's [author]. */
        @JvmStatic
        fun newInstance(author: Author): UserProfileFragment = UserProfileFragment().apply {
            // This variant titles the screen by a string resource id, the next by a resolved
            // string. All variants store only the id, so a User passed to newInstance lives in a
            // field and, after recreation, reappears only once it is loaded.
            arguments = Bundle().apply {
                putString(ARG_USER_ID, author.id)
                putInt(ARG_TITLE_ID, R.string.profile)
            }
        }

        /** The profile of the user with [userId]. */
        @JvmStatic
        fun newInstance(context: Context, userId: String): UserProfileFragment = UserProfileFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_USER_ID, userId)
                putString(ARG_TITLE, context.getString(R.string.profile))
            }
        }
    }
}
