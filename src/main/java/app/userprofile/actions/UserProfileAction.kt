/*
 * Lists the actions a user profile screen can trigger, and each constant both decides whether it
 * is offered and carries out its own navigation. A caller asks isVisibleFor with a Context and a
 * possibly null User to filter what to show, then calls open from a UserProfileFragment, which
 * hands off to performAction. performAction turns the constant into one call: opening a URL,
 * pushing a fragment through the fragment's navigator with the given shared elements, showing
 * login, or starting an asynchronous follow or unfollow. The companion's sync helpers run in those
 * async callbacks and request a social-following sync only after a successful change while a
 * network is available.
 */
package app.userprofile.actions

import android.content.Context
import android.view.View
import androidx.core.util.Pair
import app.comments.ui.OoiAction
import app.comments.ui.ProfileImageCollector
import app.list.decor.SnippetListFragment
import app.navigation.LoginSource
import app.navigation.OoiNavigation
import challenge.ChallengeListFactory
import com.zendelix.navigation.R
import com.zendelix.sdk.api.community.query.content.BasketsContentQuery
import com.zendelix.sdk.api.community.query.content.CommentsContentQuery
import com.zendelix.sdk.api.community.query.content.ConditionsContentQuery
import com.zendelix.sdk.api.community.query.content.ToursContentQuery
import com.zendelix.sdk.api.community.query.content.TracksContentQuery
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Source
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.ConnectivityUtils
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.modules.ContentListFragmentFactory
import com.zendelix.showcase.modules.OoiDetailFragment
import com.zendelix.showcase.modules.SocialFollowingModuleFragment
import com.zendelix.showcase.modules.UserProfileFragment
import emptystate.EmptyStateBuilder
import gallery.GalleryFragments

/**
 * User profile actions for navigating to other screens etc.
 */
enum class UserProfileAction {

    OPEN_BASKET_DONE,
    OPEN_BASKET_PLANNED,
    OPEN_BASKET_SAVED,
    OPEN_BASKETS,
    OPEN_COMMENTS,
    OPEN_CONDITIONS,
    OPEN_FAVORITE_REGIONS,
    OPEN_GALLERY,
    OPEN_HOMEBASE_REGION,
    OPEN_HOMEPAGE,
    OPEN_LOGIN,
    OPEN_PROFILE,
    OPEN_PURCHASES,
    OPEN_REGISTER,
    OPEN_SOCIAL_PROFILE_FACEBOOK,
    OPEN_SOCIAL_PROFILE_GOOGLE,
    OPEN_SOCIAL_PROFILE_INSTAGRAM,
    OPEN_SOCIAL_PROFILE_LINKED_IN,
    OPEN_SOCIAL_PROFILE_TWITTER,
    OPEN_SOCIAL_PROFILE_XING,
    OPEN_SOCIAL_PROFILE_YOUTUBE,
    OPEN_SOURCE,
    OPEN_TOURS,
    OPEN_TRACKS,
    OPEN_COMPLETED_CHALLENGES,
    OPEN_FOLLOWERS,
    OPEN_FOLLOWING,
    FOLLOW,
    UNFOLLOW;

    /**
     * Returns if the given action should be offered for the given user.
     */
    fun isVisibleFor(context: Context, user: User?) = when (this) {
        // Offered only when ProfileImageCollector finds at least one image for the user;
        // performAction repeats the same collection and check, so a visibility result that has
        // gone stale cannot open an empty gallery.
        OPEN_GALLERY ->
            !ProfileImageCollector.collectImages(user).isEmpty()

        // Requires a source id, matching the null checks performAction makes before opening the
        // source detail; a null user, meta or source makes the chain null and the action hidden.
        OPEN_SOURCE ->
            user?.meta?.source?.id != null

        // Needs both a primary region and the travel guide flag from resources; with a null user
        // the left side is false and the && skips reading the flag.
        OPEN_HOMEBASE_REGION -> {
            user?.primaryRegion != null && context.resources.getBoolean(R.bool.travel_guide__enabled)
        }

        // Comparing isEmpty() with false hides the action for a null user or a null region list as
        // well as an empty one, so only a non-empty list shows it.
        OPEN_FAVORITE_REGIONS -> {
            user?.regions?.isEmpty() == false && context.resources.getBoolean(R.bool.travel_guide__enabled)
        }

        // Same null-and-empty pattern as the regions case, applied to achievements and gated by
        // the challenges flag.
        OPEN_COMPLETED_CHALLENGES -> {
            user?.achievements?.isEmpty() == false && context.resources.getBoolean(R.bool.challenges__enabled)
        }

        else ->
            true
    }

    /**
     * Public entry point; it passes the profile fragment on as an AppFragment. Unlike isVisibleFor
     * the user is non-null here, so callers need a loaded profile before opening anything.
     */
    fun open(fragment: UserProfileFragment, userProfile: User, sharedElements: List<Pair<View, String>>) {
        performAction(fragment, userProfile, sharedElements)
    }

    /**
     * Each branch either opens a URL, shows login, starts a follow change, or pushes one new
     * fragment through fragment.navigator together with sharedElements for the screen transition.
     */
    private fun performAction(
        fragment: AppFragment,
        user: User,
        sharedElements: List<Pair<View, String>>
    ) {
        // Constants with no branch below, such as OPEN_PURCHASES, reach the else branch and do
        // nothing.
        when (this) {
            // The homepage and social-profile branches hand the raw contact or webProfile field
            // straight to OoiAction.openUrl without checking it here.
            OPEN_HOMEPAGE ->
                OoiAction.openUrl(fragment, user.contact.homepage)

            OPEN_SOCIAL_PROFILE_YOUTUBE ->
                OoiAction.openUrl(fragment, user.webProfile.youtube)

            OPEN_SOCIAL_PROFILE_FACEBOOK ->
                OoiAction.openUrl(fragment, user.webProfile.facebook)

            OPEN_SOCIAL_PROFILE_INSTAGRAM ->
                OoiAction.openUrl(fragment, user.webProfile.instagram)

            OPEN_SOCIAL_PROFILE_TWITTER ->
                OoiAction.openUrl(fragment, user.webProfile.twitter)

            OPEN_SOCIAL_PROFILE_GOOGLE ->
                OoiAction.openUrl(fragment, user.webProfile.google)

            OPEN_SOCIAL_PROFILE_LINKED_IN ->
                OoiAction.openUrl(fragment, user.webProfile.linkedIn)

            OPEN_SOCIAL_PROFILE_XING ->
                OoiAction.openUrl(fragment, user.webProfile.xing)

            // Opens another profile screen for the same user, built with the fragment's context.
            OPEN_PROFILE ->
                fragment.navigator.openFragment(
                    UserProfileFragment.newInstance(fragment.requireContext(), user),
                    sharedElements
                )

            // Unlike the other content lists, this call passes an extra true argument and names
            // the builder parameter; the list is filtered to tracks of user.id.
            OPEN_TRACKS -> {
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.tracks),
                        true,
                        builder = SnippetListFragment.newBuilder()
                            .setEmptyViewConfiguration(
                                EmptyStateBuilder.create()
                                    .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.tours_empty)
                                    .text(fragment.getString(R.string.accessibility_public_tracks_none))
                                    .build()
                            )
                            .setContentQuery(
                                TracksContentQuery
                                    .builder()
                                    .userId(user.id)
                                    .build()
                            )
                    ),
                    sharedElements
                )
            }
            // Tours, comments, baskets and conditions follow one pattern: a content query filtered
            // by user.id plus an empty state whose image and text differ per type.
            OPEN_TOURS -> {
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.tours),
                        SnippetListFragment.newBuilder()
                            .setContentQuery(
                                ToursContentQuery
                                    .builder()
                                    .userId(user.id)
                                    .build()
                            )
                            .setEmptyViewConfiguration(
                                EmptyStateBuilder.create()
                                    .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.tours_empty)
                                    .text(fragment.getString(R.string.tours_no_content))
                                    .build()
                            )
                    ),
                    sharedElements
                )
            }

            OPEN_COMMENTS -> {
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.comments),
                        SnippetListFragment.newBuilder()
                            .setContentQuery(
                                CommentsContentQuery
                                    .builder()
                                    .userId(user.id)
                                    .build()
                            )
                            .setEmptyViewConfiguration(
                                EmptyStateBuilder.create()
                                    .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.comments_empty)
                                    .text(fragment.getString(R.string.notice_no_comments))
                                    .build()
                            )
                    ),
                    sharedElements
                )
            }
            // Lists the user's baskets through a query, unlike the three basket branches below,
            // which show fixed local baskets.
            OPEN_BASKETS -> {
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.lists),
                        SnippetListFragment.newBuilder().setContentQuery(
                            BasketsContentQuery
                                .builder()
                                .userId(user.id)
                                .build()
                        ).setEmptyViewConfiguration(
                            EmptyStateBuilder.create()
                                .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.lists_empty)
                                .text(fragment.getString(R.string.empty_list))
                                .build()
                        )
                    ),
                    sharedElements
                )
            }
            OPEN_CONDITIONS -> {
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.currentConditions),
                        SnippetListFragment.newBuilder()
                            .setContentQuery(
                                ConditionsContentQuery
                                    .builder()
                                    .userId(user.id)
                                    .build()
                            )
                            .setEmptyViewConfiguration(
                                EmptyStateBuilder.create()
                                    .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.conditions_empty)
                                    .text(fragment.getString(R.string.conditions_no_content))
                                    .build()
                            )
                    ),
                    sharedElements
                )
            }
            // The three basket branches select a list by the local id of a
            // BasketsRepository.BasketId instead of a query, so they do not read the user and set
            // no custom empty state.
            OPEN_BASKET_DONE -> {
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.basket_done_short),
                        SnippetListFragment.newBuilder().setSnippetIdString(BasketsRepository.BasketId.DONE.localId)
                    ),
                    sharedElements
                )
            }

            OPEN_BASKET_PLANNED -> {
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.basket_planned_short),
                        SnippetListFragment.newBuilder().setSnippetIdString(BasketsRepository.BasketId.PLANNED.localId)
                    ),
                    sharedElements
                )
            }
            OPEN_BASKET_SAVED -> {
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.basket_defaultTitle),
                        SnippetListFragment.newBuilder().setSnippetIdString(BasketsRepository.BasketId.DEFAULT.localId)
                    ),
                    sharedElements
                )
            }

            // A single image opens a gallery directly, several open a list of images, and none
            // opens nothing.
            OPEN_GALLERY -> {
                val profileImages = ProfileImageCollector.collectImages(user)
                // Returns from performAction when there are no images to show, so no screen is
                // pushed.
                if (profileImages.isEmpty()) {
                    return
                }

                // Example: one image gives GalleryFragments.newInstance; three images give a
                // content list titled gallery in mode 4 with that fixed image list and
                // swipe-to-refresh turned off.
                val galleryFragment = if (profileImages.size == 1) GalleryFragments.newInstance(profileImages)
                else ContentListFragmentFactory.create(
                    fragment.getString(R.string.gallery),
                    SnippetListFragment.newBuilder()
                        .setMode(4)
                        .setImageList(profileImages)
                        .setSwipeToRefresh(false)
                )

                fragment.navigator.openFragment(galleryFragment, sharedElements)
            }

            // Followers and following open the same fragment type; only the tag string passed to
            // createForUser tells them apart.
            OPEN_FOLLOWERS -> {
                fragment.navigator.openFragment(
                    SocialFollowingModuleFragment.createForUser(user, "followers_fragment"),
                    sharedElements
                )
            }

            OPEN_FOLLOWING -> {
                fragment.navigator.openFragment(
                    SocialFollowingModuleFragment.createForUser(user, "following_fragment"),
                    sharedElements
                )
            }

            // The regions are reduced to their ids with CollectionUtils.asIdList, and the list
            // loads those ids.
            OPEN_FAVORITE_REGIONS -> {
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.regions),
                        SnippetListFragment.newBuilder().setSnippetIdList(CollectionUtils.asIdList(user.regions))
                    ),
                    sharedElements
                )
            }

            // Opens the detail screen for the user's primary region, which isVisibleFor requires
            // to be non-null.
            OPEN_HOMEBASE_REGION -> {
                fragment.navigator.openFragment(
                    OoiDetailFragment.fromRelatedRegion(user.primaryRegion),
                    sharedElements
                )
            }

            // Opens the challenge list for this user's id; the second argument is fixed to false.
            OPEN_COMPLETED_CHALLENGES -> {
                fragment.navigator.openFragment(
                    ChallengeListFactory.create(user.id, false),
                    sharedElements
                )
            }

            // Login and register open the same screen.
            OPEN_LOGIN, OPEN_REGISTER -> {
                // Both constants show the same login flow with LoginSource.COMMUNITY as the target
                // on success; no shared elements are passed.
                OoiNavigation.showLogin(fragment = fragment, successTarget = LoginSource.COMMUNITY)
            }

            OPEN_SOURCE -> {
                val source: Source? = user.meta?.source
                // Repeats the visibility rule, so a user without a source or without a source id
                // leads to no navigation.
                if (source != null && source.id != null) {
                    fragment.navigator.openFragment(
                        OoiDetailFragment.fromSource(source),
                        sharedElements
                    )
                }
            }

            FOLLOW -> {
                // Uses the application context, which the async callback below can still use after
                // the fragment has gone.
                val context = fragment.requireContext().applicationContext
                val repositoryManager = RepositoryManager.instance(context)

                // The follow result arrives later as a nullable Boolean and is passed on unchanged
                // to the companion helper.
                repositoryManager.socialFollowing.follow(user).async { result ->
                    UserProfileAction.syncAfterFollow(context, repositoryManager, result)
                }
            }

            UNFOLLOW -> {
                val context = fragment.requireContext().applicationContext
                val repositoryManager = RepositoryManager.instance(context)

                // Mirrors FOLLOW: the unfollow result goes to syncAfterUnfollow through the same
                // nullable Boolean.
                repositoryManager.socialFollowing.unfollow(user).async { result ->
                    UserProfileAction.syncAfterUnfollow(context, repositoryManager, result)
                }
            }

            else ->
                return
        }
    }

    /**
     * The sync helpers live in the companion so the async lambdas can call them by name without
     * holding an enum constant or the fragment.
     */
    companion object {

        fun syncAfterFollow(context: Context, repositoryManager: RepositoryManager, result: Boolean?) {
            // Only result == true passes, so both false and null skip the sync; a successful
            // follow while offline also requests nothing.
            if (result == true && ConnectivityUtils.isNetworkAvailable(context)) {
                repositoryManager.requestSync(Repository.Type.SOCIAL_FOLLOWING)
            }
        }

        fun syncAfterUnfollow(context: Context, repositoryManager: RepositoryManager, result: Boolean?) {
            // Same rule as syncAfterFollow: a true result and an available network are both needed
            // before requesting a SOCIAL_FOLLOWING sync.
            if (result == true && ConnectivityUtils.isNetworkAvailable(context)) {
                repositoryManager.requestSync(Repository.Type.SOCIAL_FOLLOWING)
            }
        }

    }
}
