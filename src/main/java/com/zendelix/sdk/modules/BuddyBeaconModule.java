package com.zendelix.sdk.modules;

import androidx.annotation.NonNull;

import com.zendelix.sdk.BaseModule;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.CommunityResultCompat;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.buddybeacon.Buddy;
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage;
import com.zendelix.sdk.objects.buddybeacon.DeviceInfo;

import java.util.List;

/**
 * Buddy beacon operations for the authenticated user. Every operation except createDeviceInfo
 * returns a BaseRequest wrapping a CommunityResultCompat, not the result itself. Each of those
 * operations has two overloads, one with CachingOptions and one without, so a signature change has
 * to be made to both. fetchShareLink and requestShareLink both yield the share link as a String.
 * revokeShareLink, send, removeFollowers, unfollow and followUsingShareLink yield only a Boolean.
 * addFollowers yields a List of Buddy, and the fetch methods yield lists of BuddyBeaconMessage or
 * Buddy. The id lists and the shareId are declared non-null. followUsingShareLink takes the
 * shareId, not a full link. createDeviceInfo returns a DeviceInfo directly, with no request, and
 * its result is declared non-null.
 */
public interface BuddyBeaconModule extends BaseModule {

    /**
     * Fetches the link used to share the authenticated user's current locations.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<String>> fetchShareLink();

    /**
     * Fetches the link used to share the authenticated user's current locations.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<String>> fetchShareLink(@NonNull CachingOptions cachingOptions);

    /**
     * Request a share link id to be active for the authenticated user.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<String>> requestShareLink();

    /**
     * Request a share link id to be active for the authenticated user.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<String>> requestShareLink(@NonNull CachingOptions cachingOptions);

    /**
     * Revokes the active link for the authenticated user.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> revokeShareLink();

    /**
     * Revokes the active link for the authenticated user.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> revokeShareLink(@NonNull CachingOptions cachingOptions);

    /**
     * Sends location messages.
     *
     * @param messages list of location messages to be sent out
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> send(@NonNull List<BuddyBeaconMessage> messages);

    /**
     * Sends location messages.
     *
     * @param messages list of location messages to be sent out
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> send(@NonNull List<BuddyBeaconMessage> messages, @NonNull CachingOptions cachingOptions);

    /**
     * Creates the device information used for {@link BuddyBeaconMessage} objects.
     */
    @NonNull
    DeviceInfo createDeviceInfo();

    /**
     * Fetches the last known buddy locations for the given user ids.
     *
     * @param userIds user ids to fetch the last known locations for
     */
    @NonNull
    BaseRequest<CommunityResultCompat<List<BuddyBeaconMessage>>> fetchLastLocations(@NonNull List<String> userIds);

    /**
     * Fetches the last known buddy locations for the given user ids.
     *
     * @param userIds user ids to fetch the last known locations for
     */
    @NonNull
    BaseRequest<CommunityResultCompat<List<BuddyBeaconMessage>>> fetchLastLocations(@NonNull List<String> userIds,
                                                                                    @NonNull CachingOptions cachingOptions);

    /**
     * Fetches the location history for each buddy.
     *
     * @param userIds user ids to fetch the history for
     */
    @NonNull
    BaseRequest<CommunityResultCompat<List<BuddyBeaconMessage>>> fetchLocationHistory(@NonNull List<String> userIds);

    /**
     * Fetches the location history for each buddy.
     *
     * @param userIds user ids to fetch the history for
     */
    @NonNull
    BaseRequest<CommunityResultCompat<List<BuddyBeaconMessage>>> fetchLocationHistory(@NonNull List<String> userIds,
                                                                                      @NonNull CachingOptions cachingOptions);

    /**
     * Fetches a list of receiving followers.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<List<Buddy>>> fetchFollowersList();

    /**
     * Fetches a list of receiving followers.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<List<Buddy>>> fetchFollowersList(@NonNull CachingOptions cachingOptions);

    /**
     * Fetches a list of followings.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<List<Buddy>>> fetchFollowingList();

    /**
     * Fetches a list of followings.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<List<Buddy>>> fetchFollowingList(@NonNull CachingOptions cachingOptions);

    /**
     * Sends a follow request to a list of buddies.
     *
     * @param userIds a list of user ids to follow
     */
    @NonNull
    BaseRequest<CommunityResultCompat<List<Buddy>>> addFollowers(@NonNull List<String> userIds);

    /**
     * Sends a follow request to a list of buddies.
     *
     * @param userIds a list of user ids to follow
     */
    @NonNull
    BaseRequest<CommunityResultCompat<List<Buddy>>> addFollowers(@NonNull List<String> userIds,
                                                                 @NonNull CachingOptions cachingOptions);

    /**
     * Removes a list of receiving followers.
     *
     * @param followerIds a list of follower ids to remove
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> removeFollowers(@NonNull List<String> followerIds);

    /**
     * Removes a list of receiving followers.
     *
     * @param followerIds a list of follower ids to remove
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> removeFollowers(@NonNull List<String> followerIds,
                                                                @NonNull CachingOptions cachingOptions);

    /**
     * Removes following users.
     *
     * @param userIds list of user ids you stop following.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> unfollow(@NonNull List<String> userIds);

    /**
     * Removes following users.
     *
     * @param userIds list of user ids you stop following.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> unfollow(@NonNull List<String> userIds,
                                                         @NonNull CachingOptions cachingOptions);

    /**
     * Follows users using a shareId.
     *
     * @param shareId The shareId to be followed.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> followUsingShareLink(@NonNull String shareId);

    /**
     * Follows users using a shareId.
     *
     * @param shareId The shareId to be followed.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> followUsingShareLink(@NonNull String shareId,
                                                                     @NonNull CachingOptions cachingOptions);

}
