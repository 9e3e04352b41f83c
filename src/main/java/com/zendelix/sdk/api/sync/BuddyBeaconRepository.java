/*
 * Keeps beacons for followed buddies in sync with the server as a read-only repository.
 * fetchAllIds loads the following list, stamps each buddy with the current time, and caches the
 * buddies. fetchObjectsFromServer needs that cache: it joins each requested buddy with its latest
 * location message and produces the beacon JSON. Following and unfollowing are never sent right
 * away. They are stored as FIFO queue objects under two queue keys, and handleQueue later sends
 * them to the server in batches. Local create, update and delete calls throw, and the server write
 * hooks return an object error.
 */
package com.zendelix.sdk.api.sync;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.CommunityResultCompat;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.PageableRequest;
import com.zendelix.sdk.api.IdListResponse;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.RequestFactory;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.api.sync.diff.SyncPatch;
import com.zendelix.sdk.api.sync.engine.DeleteResultObject;
import com.zendelix.sdk.api.sync.engine.ResultObject;
import com.zendelix.sdk.api.sync.engine.SyncData;
import com.zendelix.sdk.api.sync.engine.SyncError;
import com.zendelix.sdk.api.sync.query.BuddyBeaconRepositoryQuery;
import com.zendelix.sdk.api.sync.query.RepositoryQuery;
import com.zendelix.sdk.api.sync.store.objects.ResultIdObject;
import com.zendelix.sdk.api.sync.store.objects.SyncDatabaseObject;
import com.zendelix.sdk.api.sync.store.queue.FifoQueueObject;
import com.zendelix.sdk.api.sync.store.queue.SyncEngineQueueStore;
import com.zendelix.sdk.logging.Logger;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.buddybeacon.Buddy;
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon;
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage;
import com.zendelix.sdk.objects.filter.FilterSuggestion;
import com.zendelix.sdk.utils.CollectionUtils;
import com.zendelix.sdk.utils.TimestampUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import resources.AppResources;

/**
 * Repository class for {@link BuddyBeacon} objects.
 */
public class BuddyBeaconRepository extends Repository<BuddyBeacon> {

    /**
     * Field name of the share link inside a queued node. Queueing and handleQueue must both use
     * it.
     */
    private static final String KEY_SHARE_LINK = "share_link";
    /**
     * Queue key for follow requests. handleQueue receives it as its uuid argument.
     */
    private static final String QUEUE_KEY_SHARE_LINKS = "sync_queue_share_links";

    private static final String KEY_USER_ID = "user_id";
    /**
     * Queue key for unfollow requests. Its nodes carry a backend user id under KEY_USER_ID.
     */
    private static final String QUEUE_KEY_UNFOLLOW_USER_IDS = "sync_queue_unfollow_user_ids";

    /**
     * Filled only by a successful fetchAllIds and read by fetchObjectsFromServer. It is null until
     * the first success, and a later failed fetch leaves the previous list in place.
     */
    private List<Buddy> mCachedBuddies;

    public BuddyBeaconRepository(OAX oa, Logger syncLogger) {
        super(oa, Type.BUDDY_BEACON, syncLogger);
    }

    @Override
    public boolean syncShouldStart(SyncTrigger trigger) {
        // Sync runs only when the base class agrees and the app resource flag SYNC_ENABLED is
        // true.
        return super.syncShouldStart(trigger) && getOA().getContext().getResources().getBoolean(AppResources.SYNC_ENABLED);
    }

    @Override
    public void syncDidFinish(int runId, SyncTrigger trigger, SyncError error) {
        super.syncDidFinish(runId, trigger, error);
        // The beacons come only from the server (each sync fetches them all again): their lists
        // and the map load again on this broadcast.
        if (error == null) {
            LocalBroadcastManager.getInstance(getOA().getContext()).sendBroadcast(new Intent(Broadcast.action("UPDATE", getType(), "*")));
        }
    }

    @Override
    public boolean allowEmptyIdListFromServer() {
        // Returns true, so an empty following list is allowed as a server answer.
        return true;
    }

    @Override
    public boolean supportsImages() {
        return false;
    }

    @Override
    public Class<BuddyBeacon> getObjectClass() {
        return BuddyBeacon.class;
    }

    @Override
    public SyncData<List<ResultIdObject>> fetchAllIds() {
        CommunityResultCompat<List<Buddy>> response = getOA().buddyBeacon().fetchFollowingList().sync();
        if (response != null && response.getData() != null) {
            List<ResultIdObject> resultIdObjects = new ArrayList<>();
            for (IdObject idObject : response.getData()) {
                // The following list has no per-buddy timestamp, so each id gets the time of this
                // fetch.
                resultIdObjects.add(new ResultIdObject(idObject.getId(), TimestampUtils.iso8601Timestamp()));
            }

            getSyncLogger().d(getClass().getSimpleName(), getType().mIdentifier + ": fetchAllIds(): loaded " + resultIdObjects.size() + " ids (ids = " + convertIdList(resultIdObjects) + ")");

            mCachedBuddies = response.getData();

            return new SyncData<>(resultIdObjects, null);
        } else if (response != null && response.getError() != null
                && response.getError() == CommunityResultCompat.Error.NOT_LOGGED_IN) {
            getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": fetchAllIds(): error NOT_LOGGED_IN");

            return new SyncData<>(null, SyncError.NOT_LOGGED_IN);
        }

        getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": fetchAllIds(): error NETWORK_ERROR");

        return new SyncData<>(null, SyncError.NETWORK_ERROR);
    }

    @Override
    public SyncData<List<ResultObject>> fetchObjectsFromServer(List<String> ids) {
        // Precondition: fetchAllIds must have succeeded earlier, because the beacons are built
        // from the cached Buddy objects.
        if (mCachedBuddies == null) {
            getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": Wrong call order: fetchAllIds() was not called or delivered an invalid result");

            return new SyncData<>(null, SyncError.CONTINUE_WITH_OBJECT_ERROR);
        }

        // A single request fetches the last locations for all requested ids.
        CommunityResultCompat<List<BuddyBeaconMessage>> response = getOA().buddyBeacon().fetchLastLocations(ids).sync();

        if (response != null && response.getData() != null) {
            List<ResultObject> resultObjects = new ArrayList<>();
            // The loop walks the cached buddies, not ids, so results follow the following-list
            // order and ids with no cached buddy are dropped. For example, ids [a, c] with cache
            // [a, b, c] yield a and c.
            for (Buddy buddy : mCachedBuddies) {
                if (ids.contains(buddy.getId())) {
                    BuddyBeaconMessage buddyBeaconMessage = null;
                    // Linear search for the first message whose buddy matches. Messages without a
                    // buddy are skipped.
                    for (BuddyBeaconMessage message : response.getData()) {
                        if (message.getBuddy() != null && buddy.getId().equals(message.getBuddy().getId())) {
                            buddyBeaconMessage = message;
                            break;
                        }
                    }

                    // A buddy with no reported location still gets a beacon, whose message holds
                    // only the buddy.
                    if (buddyBeaconMessage == null) {
                        // create empty beacon message
                        buddyBeaconMessage = BuddyBeaconMessage.builder().buddy(buddy).build();
                    }

                    BuddyBeacon buddyBeacon = BuddyBeacon.builder()
                            .message(buddyBeaconMessage)
                            .id(buddy.getId())
                            .build();

                    // The same JSON node fills both JSON arguments of the ResultObject.
                    ObjectNode json = getDbJson().asJson(buddyBeacon);

                    String backendTimestamp = buddyBeacon.getMessage().getMessageDateTime();
                    // Messages without a date, such as the empty one built above, get a fixed
                    // placeholder as their backend timestamp.
                    if (backendTimestamp == null) {
                        backendTimestamp = "missing_timestamp";
                    }

                    resultObjects.add(new ResultObject(
                            buddy.getId(),
                            json,
                            json,
                            backendTimestamp
                    ));
                }
            }

            getSyncLogger().d(getClass().getSimpleName(), getType().mIdentifier + ": fetchObjectsFromServer(): loaded " + resultObjects.size() + " ids (ids = " + Arrays.toString(ids.toArray()) + ")");

            return new SyncData<>(resultObjects, null);
        } else if (response != null && response.getError() != null
                && response.getError() == CommunityResultCompat.Error.NOT_LOGGED_IN) {
            getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": fetchObjectsFromServer(): error NOT_LOGGED_IN (ids " + Arrays.toString(ids.toArray()) + ")");

            return new SyncData<>(null, SyncError.NOT_LOGGED_IN);
        }

        getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": fetchObjectsFromServer(): error NETWORK_ERROR (ids " + Arrays.toString(ids.toArray()) + ")");

        return new SyncData<>(null, SyncError.NETWORK_ERROR);
    }

    @Override
    public SyncError handleQueue(SyncEngineQueueStore.Tag tag, String uuid, List<ObjectNode> nodes) {
        // The uuid holds the queue key, and the key decides which batch of nodes this is.
        if (QUEUE_KEY_SHARE_LINKS.equals(uuid)) {
            SyncError lastResult = null;
            // LinkedHashSet drops duplicates and blanks but keeps queue order. Nodes [L1, L2, L1,
            // ""] lead to calls for L1 and then L2.
            Set<String> links = new LinkedHashSet<>();
            for (ObjectNode node : nodes) {
                String shareLink = node.path(KEY_SHARE_LINK).asText(null);
                if (shareLink != null && !shareLink.isEmpty()) {
                    links.add(shareLink);
                }
            }

            for (String link : links) {
                // One server call per link. The loop stops at the first result outside the two
                // continue errors. Otherwise the result of the last link wins, so L1 giving
                // CLEAR_KEY and then L2 succeeding returns null.
                lastResult = mapResultToSyncError(getOA().buddyBeacon().followUsingShareLink(link).sync());

                if (lastResult != null && lastResult != SyncError.QUEUE_FAILED_CONTINUE_SYNC
                        && lastResult != SyncError.QUEUE_FAILED_CONTINUE_SYNC_CLEAR_KEY) {
                    getSyncLogger().e(getClass().getSimpleName(), "Received " + lastResult.name() + " for followUsingShareLink() call: link: " + link);
                    break;
                }
            }

            return lastResult;
        } else if (QUEUE_KEY_UNFOLLOW_USER_IDS.equals(uuid)) {
            SyncError lastResult = null;
            Set<String> userIds = new LinkedHashSet<>();
            for (ObjectNode node : nodes) {
                String userId = node.path(KEY_USER_ID).asText(null);
                if (userId != null && !userId.isEmpty()) {
                    userIds.add(userId);
                }
            }

            if (!userIds.isEmpty()) {
                // All user ids go in one batched call. Its result is returned whether or not it is
                // logged.
                lastResult = mapResultToSyncError(getOA().buddyBeacon().unfollow(new ArrayList<>(userIds)).sync());

                if (lastResult != null && lastResult != SyncError.QUEUE_FAILED_CONTINUE_SYNC
                        && lastResult != SyncError.QUEUE_FAILED_CONTINUE_SYNC_CLEAR_KEY) {
                    getSyncLogger().e(getClass().getSimpleName(), "Received " + lastResult.name() + " for unfollow() call: userIds: " + userIds);
                }
            }


            return lastResult;
        }

        // Any other queue key is reported as handled without error.
        return null;
    }


    /**
     * A null response gives NETWORK_ERROR, and NOT_LOGGED_IN passes through. Only an error-free
     * response with data true counts as success (null). Anything else, such as false or missing
     * data, gives QUEUE_FAILED_CONTINUE_SYNC_CLEAR_KEY.
     */
    private SyncError mapResultToSyncError(CommunityResultCompat<Boolean> response) {
        if (response == null) {
            return SyncError.NETWORK_ERROR;
        } else if (response.getError() != null && response.getError() == CommunityResultCompat.Error.NOT_LOGGED_IN) {
            return SyncError.NOT_LOGGED_IN;
        } else if (response.getError() == null && response.getData() != null && response.getData()) {
            return null;
        } else {
            return SyncError.QUEUE_FAILED_CONTINUE_SYNC_CLEAR_KEY;
        }
    }

    @Override
    public SyncData<ResultObject> updateObjectOnServer(String id, ObjectNode baseJson, List<SyncPatch> queuePatches, String estimatedTimestamp) {
        // Beacons are never written to the server. This hook and the create and delete hooks below
        // log the call and return CONTINUE_WITH_OBJECT_ERROR.
        getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": updateObjectOnServer(id = " + id + ") must not be called for BuddyBeaconRepository.");

        return new SyncData<>(null, SyncError.CONTINUE_WITH_OBJECT_ERROR);
    }

    @Override
    public SyncData<ResultObject> createObjectOnServer(ObjectNode queueObjectCopy, String uuid) {
        getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": createObjectOnServer() must not be called for BuddyBeaconRepository. Node: " + queueObjectCopy.toString());

        return new SyncData<>(null, SyncError.CONTINUE_WITH_OBJECT_ERROR);
    }

    @Override
    public SyncData<DeleteResultObject> deleteObjectOnServer(String id, ObjectNode objectFromDb) {
        getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": deleteObjectOnServer(id=" + id + ") must not be called for BuddyBeaconRepository");

        return new SyncData<>(null, SyncError.CONTINUE_WITH_OBJECT_ERROR);
    }

    @Override
    public BuddyBeacon newItem(Bundle arguments) {
        getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": newItem() is not available for this repository");

        // Local edits are rejected. The async variants log before throwing, and the blocking
        // variants only throw.
        throw new UnsupportedOperationException("newItem() is not available for this repository");
    }

    @Override
    public BaseRequest<BuddyBeacon> create(BuddyBeacon item) {
        getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": create() is not available for this repository");

        throw new UnsupportedOperationException("create() is not available for this repository");
    }

    @Override
    public BuddyBeacon createBlocking(BuddyBeacon item) {
        throw new UnsupportedOperationException("create() is not available for this repository");
    }

    @Override
    public BaseRequest<BuddyBeacon> update(BuddyBeacon item) {
        getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": update() is not available for this repository");

        throw new UnsupportedOperationException("update() is not available for this repository");
    }

    @Override
    public BuddyBeacon updateBlocking(BuddyBeacon item) {
        throw new UnsupportedOperationException("update() is not available for this repository");
    }

    @Override
    public BaseRequest<BuddyBeacon> delete(BuddyBeacon item) {
        getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": delete() is not available for this repository");

        throw new UnsupportedOperationException("delete() is not available for this repository");
    }

    @Override
    public BuddyBeacon deleteBlocking(BuddyBeacon item) {
        throw new UnsupportedOperationException("delete() is not available for this repository");
    }

    @Override
    public BaseRequest<List<String>> deleteByIds(Collection<String> localIds) {
        getSyncLogger().e(getClass().getSimpleName(), getType().mIdentifier + ": deleteByIds() is not available for this repository");

        throw new UnsupportedOperationException("deleteByIds() is not available for this repository");
    }

    @Override
    public List<String> deleteByIdsBlocking(Collection<String> localIds) {
        throw new UnsupportedOperationException("deleteByIds() is not available for this repository");
    }

    /**
     * Asynchronously returns a list of buddy beacons using the given {@link BuddyBeaconRepositoryQuery}.
     *
     * @param query See {@link BuddyBeaconRepositoryQuery}.
     *
     * @return See {@link BuddyBeacon}.
     */
    public PageableRequest<BuddyBeacon> loadBuddyBeacons(BuddyBeaconRepositoryQuery query) {
        return loadBuddyBeacons(query, null);
    }

    /**
     * Asynchronously returns a list of buddy beacons using the given {@link BuddyBeaconRepositoryQuery}.
     *
     * @param query See {@link BuddyBeaconRepositoryQuery}.
     *
     * @return See {@link BuddyBeacon}.
     */
    public PageableRequest<BuddyBeacon> loadBuddyBeacons(final BuddyBeaconRepositoryQuery query, final CachingOptions cachingOptions) {
        // Pages are built in two steps. loadIds gets an id block for each offset and count, then
        // the ids are turned into beacons by backend or local id, depending on the query.
        return RequestFactory.createChainedPagerRequest(
                query.mCount,
                ids -> query.mUseBackendIds ? loadBuddyBeaconsByBackendIds(ids) : loadBuddyBeaconsByLocalIds(ids),
                (offset, count) -> loadIds(query.newBlockQuery(offset, count), cachingOptions));
    }

    private BaseRequest<List<BuddyBeacon>> loadBuddyBeaconsByBackendIds(final List<String> backendIds) {
        return getOA().util().block(() -> from(getSyncEngine().loadJsonsByBackendIds(backendIds, false)));
    }

    private BaseRequest<List<BuddyBeacon>> loadBuddyBeaconsByLocalIds(final List<String> localIds) {
        return getOA().util().block(() -> from(getSyncEngine().loadJsonsByLocalIds(localIds, false)));
    }

    private List<BuddyBeacon> from(List<SyncDatabaseObject> jsonObjects) {
        List<BuddyBeacon> loadedBuddyBeacons = new ArrayList<>();
        for (SyncDatabaseObject jsonObject : jsonObjects) {
            ObjectNode json = jsonObject.getJson();
            // Each stored JSON is converted with the shared validating mapper. Null results are
            // removed before the list is returned.
            loadedBuddyBeacons.add(ObjectMappers.getSharedValidatingMapper().convertValue(json, BuddyBeacon.class));
        }

        CollectionUtils.removeNulls(loadedBuddyBeacons);

        return loadedBuddyBeacons;
    }

    @Override
    public List<FilterSuggestion> generateSuggestions(IdListResponse beacons, RepositoryQuery query) {
        // Suggestions come from the shared category generator for the given beacon ids and query.
        return FilterSuggestionGenerator.generateCategorySuggestions(getSyncEngine(), beacons, query);
    }

    /**
     * Add share link to queue that will follow the buddy.
     *
     * @return a {@link BaseRequest}
     */
    public BaseRequest<Boolean> followUsingShareLink(String shareLink) {
        // Wraps the single link in a list and reuses the batch path.
        return followUsingShareLinks(CollectionUtils.wrap(shareLink));
    }

    /**
     * Add share links to queue that will follow the buddies.
     *
     * @return a {@link BaseRequest}
     */
    public BaseRequest<Boolean> followUsingShareLinks(List<String> shareLinks) {
        return getOA().util().block(() -> {
            List<FifoQueueObject> queueObjects = new ArrayList<>();

            for (String shareLink : shareLinks) {
                // Null or empty links are skipped, so the queue only gets nodes that handleQueue
                // will send.
                if (shareLink != null && !shareLink.isEmpty()) {
                    ObjectNode objectNode = ObjectMappers.getSharedValidatingMapper().createObjectNode();
                    objectNode.put(KEY_SHARE_LINK, shareLink);

                    queueObjects.add(new FifoQueueObject(
                            QUEUE_KEY_SHARE_LINKS,
                            SyncEngineQueueStore.Tag.BEFORE,
                            objectNode
                    ));
                }
            }

            // An empty batch returns false without touching the sync engine. Otherwise the result
            // is whatever addObjectsToQueue reports.
            return !queueObjects.isEmpty()
                    && getSyncEngine().addObjectsToQueue(queueObjects);
        });
    }

    /**
     * Unfollows a buddy.
     *
     * @param buddyBeaconLocalId the local id of the buddy beacon to unfollow
     *
     * @return a {@link BaseRequest}
     */
    public BaseRequest<Boolean> unfollow(String buddyBeaconLocalId) {
        return unfollow(CollectionUtils.wrap(buddyBeaconLocalId));
    }

    /**
     * Unfollows buddies.
     *
     * @param buddyBeaconLocalId the local ids of the buddy beacons to unfollow
     *
     * @return a {@link BaseRequest}
     */
    public BaseRequest<Boolean> unfollow(List<String> buddyBeaconLocalId) {
        return getOA().util().block(() -> {
            List<FifoQueueObject> queueObjects = new ArrayList<>();

            // The server unfollows by backend id, so local ids are mapped first. Ids with no
            // backend id, null or empty, are skipped.
            Map<String, String> idMap = getSyncEngine().mapLocalIdsToBackendIds(buddyBeaconLocalId);
            for (String backendId : idMap.values()) {
                if (backendId != null && !backendId.isEmpty()) {
                    ObjectNode objectNode = ObjectMappers.getSharedValidatingMapper().createObjectNode();
                    objectNode.put(KEY_USER_ID, backendId);

                    queueObjects.add(new FifoQueueObject(
                            QUEUE_KEY_UNFOLLOW_USER_IDS,
                            SyncEngineQueueStore.Tag.BEFORE,
                            objectNode
                    ));
                }
            }

            // Same rule as for follow: false if nothing was queued. Duplicate user ids are merged
            // later in handleQueue.
            return !queueObjects.isEmpty()
                    && getSyncEngine().addObjectsToQueue(queueObjects);
        });
    }

}
