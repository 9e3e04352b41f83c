/*
 * Implements the buddy-beacon module on top of BaseApiX. Private builders assemble OkHttp requests
 * under the buddybeacon path, with headers built from a session token. Each public call builds its
 * HTTP request inside a lambda given to RequestFactory.createSessionBasedRequestCompat, which
 * hands in the session. Answers are parsed either as ContentsAnswer lists or as EmptyAnswer
 * booleans, then reduced to one result with createSingleResultRequest or mapped with
 * TransformRequest. Each shorter overload passes null caching options to its longer counterpart.
 */
package com.zendelix.sdk.api.buddybeacon;

import android.os.Build;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.CommunityResultCompat;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.BaseApiX;
import com.zendelix.sdk.api.ChainedRequest;
import com.zendelix.sdk.api.ContentsAnswer;
import com.zendelix.sdk.api.EmptyAnswer;
import com.zendelix.sdk.api.InvalidParameterException;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.RequestFactory;
import com.zendelix.sdk.api.Response;
import com.zendelix.sdk.api.TransformRequest;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.modules.BuddyBeaconModule;
import com.zendelix.sdk.objects.buddybeacon.Buddy;
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage;
import com.zendelix.sdk.objects.buddybeacon.DeviceInfo;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.community.share.ShareableObject;
import com.zendelix.sdk.utils.CollectionUtils;
import com.zendelix.sdk.utils.UriBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.Request;

public class BuddyBeaconApi extends BaseApiX implements BuddyBeaconModule {

    public BuddyBeaconApi(OAX oaxSdk, Configuration configuration) {
        super(oaxSdk, configuration);
    }

    private static final Pattern URL_PATTERN = Pattern.compile("/bb/([0-9a-zA-Z]+)");

    //
    // Create request objects
    //

    private Request createAddFollowersRequest(List<String> userIds, String token) {

        // The ids are joined with commas into one path segment, so ids a and b give
        // .../buddybeacon/users/followingMe/a,b, which is sent as a POST.
        final UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("users")
                .appendPath("followingMe")
                .appendPath(UriBuilder.joinTokens(",", userIds));

        return createHttpPost(uriBuilder, RequestFactory.createHeaders(token));
    }

    /**
     * Uses the same followingMe path as the add and remove builders, but without ids and as a GET.
     */
    private Request createFetchFollowersListRequest(String token) {
        UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("users")
                .appendPath("followingMe");

        Map<String, String> headers = RequestFactory.createHeaders(token);

        return createHttpGet(uriBuilder, headers);
    }

    /**
     * Uses the iFollow path, the counterpart of followingMe that the follow and unfollow builders
     * also use, as a GET.
     */
    private Request createFetchFollowingListRequest(String token) {
        UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("users")
                .appendPath("iFollow");

        Map<String, String> headers = RequestFactory.createHeaders(token);

        return createHttpGet(uriBuilder, headers);
    }

    /**
     * All given ids go into one comma-joined path segment of a single GET.
     */
    private Request createFetchLastLocationsRequest(List<String> userIds, String token) {

        final UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("lastlocation")
                .appendPath(UriBuilder.joinTokens(",", userIds));

        Map<String, String> headers = RequestFactory.createHeaders(token);

        return createHttpGet(uriBuilder, headers);
    }

    /**
     * Builds the GET for one batch of ids only; fetchLocationHistory calls it once per batch.
     */
    private Request createFetchLocationHistoryRequest(List<String> userIds, String token) {

        final UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("locationhistory")
                .appendPath(UriBuilder.joinTokens(",", userIds));

        Map<String, String> headers = RequestFactory.createHeaders(token);

        return createHttpGet(uriBuilder, headers);
    }

    /**
     * The sharelink path is shared by three builders that differ only in their method: GET here,
     * POST in createRequestShareLinkRequest and DELETE in createRevokeShareLinkRequest.
     */
    private Request createFetchShareLinkRequest(String token) {
        UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("sharelink");

        Map<String, String> headers = RequestFactory.createHeaders(token);

        return createHttpGet(uriBuilder, headers);
    }

    /**
     * The share id goes into the share query parameter rather than the path, and the request is a
     * POST to iFollow.
     */
    private Request createFollowUsingShareLinkRequest(String shareId, String token) {
        final UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("users")
                .appendPath("iFollow")
                .appendQueryParameter("share", shareId);

        return createHttpPost(uriBuilder, RequestFactory.createHeaders(token));
    }

    /**
     * Same path and comma-joined ids as createAddFollowersRequest, but sent as a DELETE.
     */
    private Request createRemoveFollowersRequest(List<String> userIds, String token) {
        UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("users")
                .appendPath("followingMe")
                .appendPath(UriBuilder.joinTokens(",", userIds));

        Map<String, String> headers = RequestFactory.createHeaders(token);

        return createHttpDelete(uriBuilder, headers);
    }

    private Request createRequestShareLinkRequest(String token) {
        UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("sharelink");

        Map<String, String> headers = RequestFactory.createHeaders(token);

        return createHttpPost(uriBuilder, headers);
    }

    private Request createRevokeShareLinkRequest(String token) {
        UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("sharelink");

        Map<String, String> headers = RequestFactory.createHeaders(token);

        return createHttpDelete(uriBuilder, headers);
    }

    /**
     * This is the only builder that passes a body: the encoded messages array is POSTed to
     * addlocation.
     */
    private Request createSendRequest(ArrayNode arrayNode, String token) {
        final UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("addlocation");

        Map<String, String> headers = RequestFactory.createHeaders(token);

        return createHttpPost(uriBuilder, headers, arrayNode);
    }

    /**
     * A DELETE on iFollow with comma-joined ids, mirroring createRemoveFollowersRequest on
     * followingMe.
     */
    private Request createUnfollowRequest(List<String> userIds, String token) {
        final UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("buddybeacon")
                .appendPath("users")
                .appendPath("iFollow")
                .appendPath(UriBuilder.joinTokens(",", userIds));

        Map<String, String> headers = RequestFactory.createHeaders(token);

        return createHttpDelete(uriBuilder, headers);
    }

    /**
     * Returns the share id found in the text, or null for null, empty or non-matching input.
     * followUsingShareLink turns that null into an error result without building any HTTP request.
     */
    private static String extractId(String sharedUrlMaybe) {
        if (sharedUrlMaybe == null || sharedUrlMaybe.isEmpty()) {
            return null;
        }

        Matcher matcher = URL_PATTERN.matcher(sharedUrlMaybe);
        // find() searches anywhere in the text instead of requiring a full match, so a complete
        // URL with host and query still yields its id.
        return matcher.find() && matcher.groupCount() >= 1 ? matcher.group(1) : null;
    }

    /*
     * Default caching options from this module
     */

    @Override
    public CachingOptions getDefaultCachingOptions() {
        // A new options object is built on every call, using the UPDATE policy with maxStale set
        // to -1.
        return CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE)
                .maxStale(-1)
                .build();
    }

    //
    // Methods that wrap the request objects
    //

    @Override
    public BaseRequest<CommunityResultCompat<List<Buddy>>> addFollowers(final List<String> userIds) {
        return addFollowers(userIds, null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<List<Buddy>>> addFollowers(final List<String> userIds, final CachingOptions cachingOptions) {
        // The HTTP request is built inside the lambda from the session that
        // createSessionBasedRequestCompat hands in, so addFollowers itself never reads a token.
        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            Request request = createAddFollowersRequest(userIds, session.getToken());
            // The TypeReference makes the parser read a ContentsAnswer of Buddy objects, whose
            // contents list becomes the List<Buddy> result.
            return createBaseRequest(request,
                    new TypeReference<Response<ContentsAnswer<Buddy>, Buddy>>() { },
                    cachingOptions);
        });
    }

    @Override
    public DeviceInfo createDeviceInfo() {
        // Describes the current device from android.os.Build. The name is the bare model, the
        // model reads "MANUFACTURER MODEL (DEVICE)", and the version reads "RELEASE (SDK_INT)",
        // for example "14 (34)". The app version is a fixed string, and the external id comes from
        // the SDK's per-app-version device id utility.
        return DeviceInfo.builder()
                .name(Build.MODEL)
                .model(Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")")
                .version(Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")")
                .appVersion("3.13.11 (3492318)")
                .externalId(getOAX().util().uniqueDeviceIdForAppVersion())
                .build();
    }

    @Override
    public BaseRequest<CommunityResultCompat<List<Buddy>>> fetchFollowersList() {
        return fetchFollowersList(null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<List<Buddy>>> fetchFollowersList(final CachingOptions cachingOptions) {
        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            // Parsed the same way as addFollowers, as a ContentsAnswer of Buddy, so both return
            // the buddies listed in the answer's contents.
            Request request = createFetchFollowersListRequest(session.getToken());
            return createBaseRequest(request,
                    new TypeReference<Response<ContentsAnswer<Buddy>, Buddy>>() { },
                    cachingOptions);
        });
    }

    @Override
    public BaseRequest<CommunityResultCompat<List<Buddy>>> fetchFollowingList() {
        return fetchFollowingList(null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<List<Buddy>>> fetchFollowingList(final CachingOptions cachingOptions) {
        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            Request request = createFetchFollowingListRequest(session.getToken());
            return createBaseRequest(request,
                    new TypeReference<Response<ContentsAnswer<Buddy>, Buddy>>() { },
                    cachingOptions);
        });
    }

    @Override
    public BaseRequest<CommunityResultCompat<List<BuddyBeaconMessage>>> fetchLastLocations(final List<String> userIds) {
        return fetchLastLocations(userIds, null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<List<BuddyBeaconMessage>>> fetchLastLocations(final List<String> userIds, final CachingOptions cachingOptions) {
        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            // Unlike fetchLocationHistory, every id goes into one request here, with no batching.
            Request request = createFetchLastLocationsRequest(userIds, session.getToken());
            return createBaseRequest(request,
                    new TypeReference<Response<ContentsAnswer<BuddyBeaconMessage>, BuddyBeaconMessage>>() { },
                    cachingOptions);
        });
    }

    @Override
    public BaseRequest<CommunityResultCompat<List<BuddyBeaconMessage>>> fetchLocationHistory(final List<String> userIds) {
        return fetchLocationHistory(userIds, null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<List<BuddyBeaconMessage>>> fetchLocationHistory(final List<String> userIds, final CachingOptions cachingOptions) {
        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            // One HTTP request per batch of at most 10 user ids
            List<List<String>> batches = CollectionUtils.splitBy(userIds, 10);
            // Each batch gets its own GET carrying the same session token, and the requests are
            // collected in batch order.
            List<Request> httpRequests = new ArrayList<>();
            for (List<String> userIdBatch : batches) {
                httpRequests.add(createFetchLocationHistoryRequest(userIdBatch, session.getToken()));
            }
            // The list overload of createBaseRequest receives all batch requests under a single
            // answer type, so the caller still gets one List<BuddyBeaconMessage> result.
            return createBaseRequest(httpRequests,
                    new TypeReference<Response<ContentsAnswer<BuddyBeaconMessage>, BuddyBeaconMessage>>() { },
                    cachingOptions);
        });
    }

    @Override
    public BaseRequest<CommunityResultCompat<String>> fetchShareLink() {
        return fetchShareLink(null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<String>> fetchShareLink(final CachingOptions cachingOptions) {
        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            Request request = createFetchShareLinkRequest(session.getToken());
            // createSingleResultRequest reduces the parsed list of ShareableObject to a single
            // object, which the TransformRequest below then maps to its URL string.
            BaseRequest<ShareableObject> delegateRequest = RequestFactory.createSingleResultRequest(
                    createBaseRequest(request,
                            new TypeReference<Response<ContentsAnswer<ShareableObject>, ShareableObject>>() { },
                            cachingOptions)
            );
            return new TransformRequest<ShareableObject, String>(delegateRequest) {
                @Override
                public String to(ShareableObject from) {
                    return from.getUrl();
                }
            };
        });
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> followUsingShareLink(final String sharedUrl) {
        return followUsingShareLink(sharedUrl, null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> followUsingShareLink(final String sharedUrl, final CachingOptions cachingOptions) {
        // The id is extracted before any session work, so a null, empty or unmatched link fails at
        // once with an InvalidParameterException result.
        String shareId = extractId(sharedUrl);
        if (shareId == null) {
            return RequestFactory.createResultRequest(new InvalidParameterException("Could not extract shareHas from " + sharedUrl));
        }

        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            Request request = createFollowUsingShareLinkRequest(shareId, session.getToken());
            // An EmptyAnswer is parsed into a Boolean list that createSingleResultRequest reduces
            // to the one Boolean returned; the same chain serves removeFollowers, revokeShareLink,
            // send and unfollow.
            BaseRequest<List<Boolean>> delegateRequest = createBaseRequest(request,
                    new TypeReference<Response<EmptyAnswer, Boolean>>() { },
                    cachingOptions);
            return RequestFactory.createSingleResultRequest(delegateRequest);
        });
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> removeFollowers(final List<String> userIds) {
        return removeFollowers(userIds, null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> removeFollowers(final List<String> userIds, final CachingOptions cachingOptions) {
        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            Request request = createRemoveFollowersRequest(userIds, session.getToken());
            // Follows the same EmptyAnswer-to-Boolean chain as followUsingShareLink, with the
            // DELETE on followingMe.
            BaseRequest<List<Boolean>> delegateRequest = createBaseRequest(request,
                    new TypeReference<Response<EmptyAnswer, Boolean>>() { },
                    cachingOptions);
            return RequestFactory.createSingleResultRequest(delegateRequest);
        });
    }

    @Override
    public BaseRequest<CommunityResultCompat<String>> requestShareLink() {
        return requestShareLink(null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<String>> requestShareLink(final CachingOptions cachingOptions) {
        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            Request request = createRequestShareLinkRequest(session.getToken());
            // Follows the same parse, single-result and URL-mapping chain as fetchShareLink, but
            // uses the POST builder.
            BaseRequest<ShareableObject> delegateRequest = RequestFactory.createSingleResultRequest(
                    createBaseRequest(request, new TypeReference<Response<ContentsAnswer<ShareableObject>, ShareableObject>>() { }, cachingOptions)
            );
            return new TransformRequest<ShareableObject, String>(delegateRequest) {
                @Override
                public String to(ShareableObject from) {
                    return from.getUrl();
                }
            };
        });
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> revokeShareLink() {
        return revokeShareLink(null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> revokeShareLink(final CachingOptions cachingOptions) {
        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            Request request = createRevokeShareLinkRequest(session.getToken());
            // Follows the EmptyAnswer-to-Boolean chain with the DELETE on sharelink.
            BaseRequest<List<Boolean>> delegateRequest = createBaseRequest(request,
                    new TypeReference<Response<EmptyAnswer, Boolean>>() { },
                    cachingOptions);
            return RequestFactory.createSingleResultRequest(delegateRequest);
        });
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> send(final List<BuddyBeaconMessage> messages) {
        return send(messages, null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> send(final List<BuddyBeaconMessage> messages, final CachingOptions cachingOptions) {

        // Encode the messages as a JSON array for the request body

        BaseRequest<ArrayNode> encodeRequest = getOAX().util().block(() ->
                ObjectMappers.getSharedValidatingMapper().convertValue(messages, ArrayNode.class)
        );

        // The messages are converted to an ArrayNode by the shared validating mapper inside
        // util().block, outside the session lambda. The ChainedRequest builds the POST only from
        // the body that this encodeRequest produces.
        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            return new ChainedRequest<ArrayNode, Boolean>(encodeRequest) {
                @Override
                public BaseRequest<Boolean> with(ArrayNode body) {
                    // The encoded array becomes the POST body and the session token goes into the
                    // headers.
                    Request httpRequest = createSendRequest(body, session.getToken());
                    return RequestFactory.createSingleResultRequest(
                            createBaseRequest(httpRequest, new TypeReference<Response<EmptyAnswer, Boolean>>() { }, cachingOptions)
                    );
                }
            };
        });
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> unfollow(final List<String> userIds) {
        return unfollow(userIds, null);
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> unfollow(final List<String> userIds, final CachingOptions cachingOptions) {
        return RequestFactory.createSessionBasedRequestCompat(getOAX(), session -> {
            Request request = createUnfollowRequest(userIds, session.getToken());
            // Follows the EmptyAnswer-to-Boolean chain with the DELETE on iFollow.
            BaseRequest<List<Boolean>> delegateRequest = createBaseRequest(request,
                    new TypeReference<Response<EmptyAnswer, Boolean>>() { },
                    cachingOptions);
            return RequestFactory.createSingleResultRequest(delegateRequest);
        });
    }

}
