/*
 * Shows the signed-in user's name, membership badge, round profile picture and five counters
 * (followers, following, tracks, routes, collections), each of which opens its own menu action
 * through the attached listener when tapped. The view stays hidden until bind is first called.
 * Every counter is read from the shared RepositoryManager without blocking, so the numbers fill in
 * after bind returns. Any counter shows a hyphen when no full sync has finished yet, which the
 * view treats as being logged out.
 */
package com.zendelix.showcase.community.mypage.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import extensions.MembershipChecks
import app.menu.CardSection
import app.menu.CardSectionListener
import app.menu.MenuAction
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.verbose.User
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import kotlinx.coroutines.launch
import formatting.OoiFormatter

class MyPageHeaderView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs),
    CardSection {

    private var listener: CardSectionListener? = null

    /**
     * Kotlin runs init blocks and property initialisers in the order they are written, so the
     * layout must be inflated here, before the findViewById fields below, or every one of those
     * lookups would find nothing and stay null.
     */
    init {
        inflate(context, R.layout.view_my_page_header, this)
    }

    private val layoutUsername: ViewGroup? = findViewById(R.id.layout_username)
    private val textUsername: TextView? = findViewById(R.id.text_username)
    private val imageUser: ImageView? = findViewById(R.id.image_user)
    private val layoutFollower: ViewGroup? = findViewById(R.id.layout_follower)
    private val textFollowerCount: TextView? = findViewById(R.id.text_follower_count)
    private val layoutFollowing: ViewGroup? = findViewById(R.id.layout_following)
    private val textFollowingCount: TextView? = findViewById(R.id.text_following_count)
    private val layoutTracks: ViewGroup? = findViewById(R.id.layout_tracks)
    private val textTracksCount: TextView? = findViewById(R.id.text_tracks_count)
    private val layoutRoutes: ViewGroup? = findViewById(R.id.layout_routes)
    private val textRoutesCount: TextView? = findViewById(R.id.text_routes_count)
    private val layoutCollections: ViewGroup? = findViewById(R.id.layout_collections)
    private val textCollectionsCount: TextView? = findViewById(R.id.text_collections_count)

    /**
     * Remembers the last image id sent to Glide so that binding again with the same user does not
     * restart the picture load.
     */
    private var loadedImageId: String? = null

    /**
     * Hidden until bind runs, so an unbound header with empty texts is never shown.
     */
    init {
        isVisible = false
        isSaveEnabled = true
    }

    override fun attachListener(listener: CardSectionListener?) {
        this.listener = listener
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        user: User?,
        syncStatus: SyncStatus
    ) {
        isVisible = true

        val repositoryManager = RepositoryManager.instance(context)
        // A missing timestamp for the last complete sync is taken to mean logged out; counters
        // then show a hyphen even if the repository returns a number.
        val loggedOut = syncStatus.lastCompleteSyncTimestamp == null

        layoutUsername?.setOnClickListener { listener?.performAction(MenuAction.OPEN_PROFILE) }
        // A first name that is null or blank falls back to MembershipChecks.fallbackName, and then
        // to an empty string, so the text is never null.
        textUsername?.text = user?.firstName?.takeIf { it.isNotBlank() }
            ?: MembershipChecks.fallbackName(user)
            ?: ""

        // Pro Plus is checked first, so a user who passes both checks gets only the Pro Plus
        // badge. The icon goes in the end slot, which follows layout direction, and the else
        // branch clears an icon left over from an earlier bind.
        when {
            user?.membership?.let { MembershipChecks.isProPlus(it) } == true -> textUsername?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_pro_plus_24dp,
                0
            )

            user?.membership?.isProUser == true -> textUsername?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_pro_24dp,
                0
            )

            else -> textUsername?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }

        imageUser?.let { loadProfileImage(glideRequests, it, user?.primaryImage?.id) }

        layoutFollower?.setOnClickListener { listener?.performAction(MenuAction.OPEN_FOLLOWERS) }
        // Each count request returns its result through a callback; a null result, for example
        // when the request fails, shows the hyphen instead of a number.
        repositoryManager.socialFollowers.countRequest.async { result ->
            textFollowerCount?.text =
                if (result != null && !loggedOut) result.toString() else context.getString(R.string.no_value_hyphen)
        }

        layoutFollowing?.setOnClickListener { listener?.performAction(MenuAction.OPEN_FOLLOWING) }
        repositoryManager.socialFollowing.countRequest.async { result ->
            textFollowingCount?.text =
                if (result != null && !loggedOut) result.toString() else context.getString(R.string.no_value_hyphen)
        }

        layoutTracks?.setOnClickListener { listener?.performAction(MenuAction.OPEN_TRACKS) }
        repositoryManager.tracks.countRequest.async { result ->
            textTracksCount?.text =
                if (result != null && !loggedOut) result.toString() else context.getString(R.string.no_value_hyphen)
        }

        layoutRoutes?.setOnClickListener { listener?.performAction(MenuAction.OPEN_ROUTES) }
        repositoryManager.tours.getTourCountRequest().async { result ->
            textRoutesCount?.text =
                if (result != null && !loggedOut) result.toString() else context.getString(R.string.no_value_hyphen)
        }

        layoutCollections?.setOnClickListener { listener?.performAction(MenuAction.OPEN_BASKETS) }
        // Unlike the other counters, this needs two counts, so they are awaited one after the
        // other in a coroutine on oa. A null count counts as 0, so 2 baskets and a failed starred
        // request show 2.
        oa.launch {
            val userBaskets = repositoryManager.baskets.countRequest.async() ?: 0
            val userStarredBaskets = repositoryManager.starredBaskets.countRequest.async() ?: 0

            // The user's lists and the starred ones; no built-in list stands among them (a list is
            // made when it is first written).
            val count = userBaskets + userStarredBaskets

            // For example, 3 baskets plus 1 starred shows 4.
            textCollectionsCount?.text =
                if (loggedOut) context.getString(R.string.no_value_hyphen) else count.coerceAtLeast(0)
                    .toString()
        }
    }

    override fun bindForYou(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        answer: ForYouAnswer?
    ) {
    }

    /**
     * If the id is null, loadedImageId is also null afterwards, so the first check passes and the
     * load runs again on every bind. A new id replaces the image, and the default profile picture
     * shows while it loads or when it fails.
     */
    private fun loadProfileImage(glideRequests: GlideRequests, target: ImageView, imageUrl: String?) {
        // only when id is new
        if (loadedImageId == null || loadedImageId != imageUrl) {
            loadedImageId = imageUrl

            glideRequests.load(OAImage.builder(imageUrl).smallSquare().build())
                .placeholder(R.drawable.user_profile_image_default)
                .error(R.drawable.user_profile_image_default)
                .circleCrop()
                .into(target)
        }
    }
}
