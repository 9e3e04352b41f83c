/*
 * Runs a SnippetAction for a snippet once the user has passed the login prompt. Challenge actions
 * go through the view model. Social group and follow actions go to the repository manager's
 * collections and run asynchronously. Follow and basket actions, on a true result, refresh the
 * list row again and register the touched repository type with the view model. The list row is
 * refreshed once right after dispatch, whatever the action.
 */
package app.list.decor

import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import app.navigation.OoiNavigation
import app.viewmodel.ChallengeViewModel2
import base.BaseFragment2
import dialogs.ActionDialogs

/**
 * Helper class for performing the according call for [SnippetAction] and [OoiSnippet].
 */
object SnippetActionHelper {

    /**
     * Uses the snippet's own id as the list item id.
     */
    @JvmStatic
    fun perform(
        pagerListViewModel: ChallengeViewModel2<*>,
        fragment: BaseFragment2<*, *>,
        ooiSnippet: OoiSnippet,
        action: SnippetAction
    ) {
        performWithListItemId(pagerListViewModel, fragment, ooiSnippet, action = action)
    }

    /**
     * listItemId names the row to refresh and is passed to the challenge requests. It can differ
     * from the snippet id, which is what the repositories receive.
     */
    @JvmStatic
    fun performWithListItemId(
        pagerListViewModel: ChallengeViewModel2<*>,
        fragment: BaseFragment2<*, *>,
        ooiSnippet: OoiSnippet,
        listItemId: String = ooiSnippet.id,
        action: SnippetAction
    ) {
        // The callback receives a boolean. Nothing is dispatched until it runs.
        ActionDialogs.requireLogin(fragment) {
            when (it) {
                // On confirmation the action is dispatched. A refusal only opens My Lists
                // and skips the action and the refresh.
                true -> {
                    when (action) {
                        // Both challenge actions pass the snippet id and the row id to the view
                        // model. This helper neither awaits nor refreshes beyond the final
                        // refresh.
                        SnippetAction.CHALLENGE_SIGNUP -> pagerListViewModel.requestSignup(ooiSnippet.id, listItemId)
                        SnippetAction.CHALLENGE_LEAVE -> pagerListViewModel.requestLeave(ooiSnippet.id, listItemId)

                        SnippetAction.SOCIAL_GROUP_JOIN -> {
                            // Fire-and-forget with a null callback, so the snippet is opened next
                            // whether or not the join succeeds.
                            RepositoryManager
                                .instance(fragment.requireContext())
                                .socialGroups
                                .join(ooiSnippet.id)
                                .async(null)

                            OoiNavigation.openSnippetAndTrackAd(fragment, ooiSnippet)
                        }
                        SnippetAction.SOCIAL_GROUP_REQUEST -> {
                            RepositoryManager
                                .instance(fragment.requireContext())
                                .socialGroups
                                .request(ooiSnippet.id)
                                .async(null)

                            OoiNavigation.openSnippetAndTrackAd(fragment, ooiSnippet)
                        }
                        // Unlike join, request and accept, leaving a group opens no screen.
                        SnippetAction.SOCIAL_GROUP_LEAVE -> {
                            RepositoryManager
                                .instance(fragment.requireContext())
                                .socialGroups
                                .leave(ooiSnippet.id)
                                .async(null)
                        }
                        SnippetAction.SOCIAL_GROUP_ACCEPT -> {
                            RepositoryManager
                                .instance(fragment.requireContext())
                                .socialGroups
                                .accept(ooiSnippet.id)
                                .async(null)

                            OoiNavigation.openSnippetAndTrackAd(fragment, ooiSnippet)
                        }

                        // Only a result of exactly true triggers the refresh and the
                        // repository-type update. False or null does nothing more.
                        SnippetAction.SOCIAL_FOLLOW -> {
                            RepositoryManager
                                .instance(fragment.requireContext())
                                .socialFollowing
                                .follow(ooiSnippet)
                                .async { result ->
                                    if (result == true) {
                                        fragment.refreshListItem(listItemId)
                                        pagerListViewModel.addRepositoryType(Repository.Type.SOCIAL_FOLLOWING)
                                    }
                                }
                        }
                        SnippetAction.SOCIAL_UNFOLLOW -> {
                            RepositoryManager
                                .instance(fragment.requireContext())
                                .socialFollowing
                                .unfollow(ooiSnippet)
                                .async { result ->
                                    if (result == true) {
                                        fragment.refreshListItem(listItemId)
                                        pagerListViewModel.addRepositoryType(Repository.Type.SOCIAL_FOLLOWING)
                                    }
                                }
                        }

                        // The snippet must be a BasketSnippet, otherwise this cast throws
                        // ClassCastException. The same holds for unstar.
                        SnippetAction.BASKET_STAR -> {
                            RepositoryManager
                                .instance(fragment.requireContext())
                                .starredBaskets
                                .star(ooiSnippet as BasketSnippet)
                                .async { result ->
                                    if (result == true) {
                                        fragment.refreshListItem(listItemId)
                                        pagerListViewModel.addRepositoryType(Repository.Type.STARRED_BASKETS)
                                    }
                                }
                        }
                        SnippetAction.BASKET_UNSTAR -> {
                            RepositoryManager
                                .instance(fragment.requireContext())
                                .starredBaskets
                                .unstar(ooiSnippet as BasketSnippet)
                                .async { result ->
                                    if (result == true) {
                                        fragment.refreshListItem(listItemId)
                                        pagerListViewModel.addRepositoryType(Repository.Type.STARRED_BASKETS)
                                    }
                                }
                        }
                    }

                    // Runs right after dispatch for every action, before any async result arrives.
                    // Successful follow and basket callbacks refresh the row a second time.
                    fragment.refreshListItem(listItemId)
                }
                false -> OoiNavigation.openMyLists(fragment)
            }
        }

    }

}
