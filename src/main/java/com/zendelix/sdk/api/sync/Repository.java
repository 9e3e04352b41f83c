package com.zendelix.sdk.api.sync;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.IdListResponse;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.api.sync.diff.MergeStrategy;
import com.zendelix.sdk.api.sync.diff.SyncPatch;
import com.zendelix.sdk.api.sync.engine.DeleteResultObject;
import com.zendelix.sdk.api.sync.engine.MediaResultObject;
import com.zendelix.sdk.api.sync.engine.ResultObject;
import com.zendelix.sdk.api.sync.engine.SyncData;
import com.zendelix.sdk.api.sync.engine.SyncError;
import com.zendelix.sdk.api.sync.query.RepositoryQuery;
import com.zendelix.sdk.api.sync.store.objects.ResultIdObject;
import com.zendelix.sdk.api.sync.store.objects.SyncDatabaseObject;
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQuery;
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQueryResult;
import com.zendelix.sdk.api.sync.store.queue.SyncEngineQueueStore;
import com.zendelix.sdk.logging.Logger;
import com.zendelix.sdk.objects.filter.FilterSuggestion;
import com.zendelix.sdk.objects.ooi.verbose.Document;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.api.sync.store.images.SyncMedia;
import com.zendelix.sdk.utils.TimestampUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local objects of one kind, kept in their own store by a {@link SyncEngine} and synced with
 * the server through the calls a subclass gives. Local creates, updates and deletes are stored at
 * once and broadcast; the server learns of them with the next sync.
 */
public abstract class Repository<T> {

    /**
     * The kinds of repositories. The identifier names the store and prefixes local ids
     * ("tours:&lt;uuid&gt;").
     */
    public enum Type {
        TOURS("tours"),
        TRACKS("tracks"),
        POIS("pois"),
        GASTRONOMIES("gastronomies"),
        FACILITIES("facilities"),
        CONDITIONS("conditions"),
        COMMENTS("comments"),
        IMAGES("images"),
        BASKETS("baskets"),
        STARRED_BASKETS("starred_baskets"),
        MY_MAP("my_map"),
        TASKS("tasks"),
        CHALLENGES("challenges"),
        SOCIAL_GROUPS("social_groups"),
        TEAM_ACTIVITIES("team_activities"),
        SOCIAL_FOLLOWING("social_following"),
        SOCIAL_FOLLOWERS("social_followers"),
        SOCIAL_BLOCKING("social_blocking"),
        SOCIAL_BLOCKERS("social_blockers"),
        OFFLINE_MAPS("offline_maps"),
        OFFLINE("offline"),
        PURCHASES("purchases"),
        USER_PROFILE("user_profile"),
        BUDDY_BEACON("buddy_beacon"),
        FOREIGN_TOURS("foreign_tours"),
        FOREIGN_TRACKS("foreign_tracks"),
        FOREIGN_POIS("foreign_pois"),
        FOREIGN_TASKS("foreign_tasks"),
        FOREIGN_GASTRONOMIES("foreign_gastronomies"),
        FOREIGN_FACILITIES("foreign_facilities");

        public final String mIdentifier;

        Type(String identifier) {
            mIdentifier = identifier;
        }

        /**
         * The type whose local ids look like the given id, or null for a backend id.
         */
        public static Type fromId(String id) {
            if (id == null || id.indexOf(':') < 0) {
                return null;
            }
            String prefix = id.substring(0, id.indexOf(':'));
            for (Type type : values()) {
                if (type.mIdentifier.equals(prefix)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Local broadcasts of created, updated and deleted objects: one for the object's local id and
     * one for "*" (any object of the type).
     */
    public static final class Broadcast {
        private static final String PREFIX = "com.zendelix.sdk.api.sync.";

        private Broadcast() {
        }

        public static IntentFilter createCreateIntentFilterFor(Type type, String id) {
            return new IntentFilter(action("CREATE", type, id));
        }

        public static IntentFilter createUpdateIntentFilterFor(Type type, String id) {
            return new IntentFilter(action("UPDATE", type, id));
        }

        public static IntentFilter createDeleteIntentFilterFor(Type type, String id) {
            return new IntentFilter(action("DELETE", type, id));
        }

        static String action(String change, Type type, String id) {
            return PREFIX + change + "." + type.mIdentifier + "." + id;
        }
    }

    private final OAX mOA;
    private final Type mType;
    private final Logger mSyncLogger;
    private final SyncEngine mSyncEngine;
    private final DbJson mDbJson = new DbJson();
    private final Map<String, String> mDocumentParents = new java.util.concurrent.ConcurrentHashMap<>();

    protected Repository(OAX oa, Type type, Logger syncLogger) {
        mOA = oa;
        mType = type;
        mSyncLogger = syncLogger;
        // The store opens with lazyInit(), which the RepositoryManager calls on its sync thread.
        mSyncEngine = new SyncEngine(oa.getContext(), this);
    }

    public OAX getOA() {
        return mOA;
    }

    public Type getType() {
        return mType;
    }

    public Logger getSyncLogger() {
        return mSyncLogger;
    }

    public SyncEngine getSyncEngine() {
        return mSyncEngine;
    }

    public DbJson getDbJson() {
        return mDbJson;
    }

    public abstract Class<T> getObjectClass();

    //
    // Sync: the engine's questions and the server calls
    //

    public boolean syncShouldStart(SyncTrigger trigger) {
        return true;
    }

    public void syncDidStart(int runId, SyncTrigger trigger) {
        mSyncLogger.d(getClass().getSimpleName(), mType.mIdentifier + ": sync " + runId + " started by " + trigger);
    }

    public void syncDidFinish(int runId, SyncTrigger trigger, SyncError error) {
        mSyncLogger.d(getClass().getSimpleName(), mType.mIdentifier + ": sync " + runId + " finished, error " + error);
    }

    /** Whether an empty id list from the server is taken as is (else it is doubted for 10 min). */
    public boolean allowEmptyIdListFromServer() {
        return false;
    }

    /** Whether a local delete wins over a server change of the same object. */
    public boolean prioritizeLocalDeletesOverRemoteUpdates() {
        return false;
    }

    /** How many objects go into one server call. */
    public int objectsBatchSize() {
        return 50;
    }

    /** The merge rule by JSON key for objects changed on both sides; others take the newest. */
    public Map<String, MergeStrategy> mergeStrategies() {
        return Collections.emptyMap();
    }

    public boolean supportsImages() {
        return true;
    }

    /** All ids on the server, each with the time of its last change. */
    public abstract SyncData<List<ResultIdObject>> fetchAllIds();

    public abstract SyncData<List<ResultObject>> fetchObjectsFromServer(List<String> ids);

    public abstract SyncData<ResultObject> createObjectOnServer(ObjectNode json, String timestamp);

    public abstract SyncData<ResultObject> updateObjectOnServer(String id, ObjectNode json, List<SyncPatch> patches, String timestamp);

    public abstract SyncData<DeleteResultObject> deleteObjectOnServer(String id, ObjectNode objectFromDb);

    public SyncData<MediaResultObject> createImageOnServer(String parentId, ObjectNode json, byte[] data, String timestamp) {
        return new SyncData<>(null, SyncError.CONTINUE_BUT_REMOVE_OBJECT);
    }

    public SyncData<MediaResultObject> createDocumentOnServer(String parentId, ObjectNode json, byte[] data, String timestamp) {
        return new SyncData<>(null, SyncError.CONTINUE_BUT_REMOVE_OBJECT);
    }

    /** Handles the queued objects of one key; null when they are done. */
    public SyncError handleQueue(SyncEngineQueueStore.Tag tag, String key, List<ObjectNode> nodes) {
        return null;
    }

    public List<FilterSuggestion> generateSuggestions(IdListResponse ids, RepositoryQuery query) {
        return null;
    }

    protected String convertIdList(List<ResultIdObject> ids) {
        List<String> list = new ArrayList<>();
        for (ResultIdObject id : ids) {
            list.add(id.getId());
        }
        return list.toString();
    }

    //
    // Local objects
    //

    /**
     * A new object of this kind with a fresh local id and the "type" its class is read by. The
     * arguments give fields (texts, numbers, booleans): a text holding a JSON object or array (as BundleUtils.put stores an
     * object) is read as JSON; an "id" among them is kept.
     */
    public T newItem(Bundle arguments) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", SyncEngine.generateId(mType));
        for (JsonSubTypes.Type subType : OoiDetailed.class.getAnnotation(JsonSubTypes.class).value()) {
            if (subType.value() == getObjectClass()) {
                fields.put("type", subType.name());
            }
        }
        ObjectNode json = mDbJson.asJson(fields);
        if (arguments != null) {
            for (String key : arguments.keySet()) {
                Object value = arguments.get(key);
                String text = value instanceof String ? ((String) value).trim() : "";
                if (text.startsWith("{") || text.startsWith("[")) {
                    try {
                        json.set(key, ObjectMappers.getSharedMapper().readTree(text));
                        continue;
                    } catch (IOException ignored) {
                        // plain text
                    }
                }
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    json.set(key, ObjectMappers.getSharedMapper().valueToTree(value));
                }
            }
        }
        return mDbJson.fromJson(json, getObjectClass(), false);
    }

    /**
     * A new document of the file at the URI, for the object [parentId] (a local or backend id);
     * {@link #createDocument} stores it.
     */
    public Document newDocument(String uri, String parentId) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", SyncEngine.generateId(mType));
        fields.put("type", "document");
        fields.put("url", uri);
        Document document = mDbJson.fromJson(mDbJson.asJson(fields), Document.class, true);
        if (document != null && parentId != null) {
            mDocumentParents.put(document.getId(), parentId);
        }
        return document;
    }

    /**
     * Stores the file of a document made by {@link #newDocument} (read from its URL) with the
     * document, as a document of its object; gives the stored document, or null if the file could
     * not be read.
     */
    public BaseRequest<Document> createDocument(Document document) {
        return mOA.util().block(() -> {
            String parentId = mDocumentParents.get(document.getId());
            try (InputStream data = mOA.getContext().getContentResolver().openInputStream(Uri.parse(document.getUrl()))) {
                if (data == null) {
                    return null;
                }
                // Kept under its own id, so that it is found by the id the document carries.
                ObjectNode json = mDbJson.asJson(document).put("localId", document.getId());
                ObjectNode stored = mSyncEngine.createMedia(SyncMedia.Type.DOCUMENT, parentId, json, data);
                if (stored != null) {
                    mDocumentParents.remove(document.getId());
                }
                return stored != null ? mDbJson.fromJson(stored, Document.class, true) : null;
            } catch (IOException | RuntimeException e) {
                return null;
            }
        });
    }

    /** The stored file of the document of this id, or null when this repository holds none. */
    public InputStream loadDocumentBlocking(String id) {
        SyncMedia media = mSyncEngine.getMedia(id);
        if (media == null || media.getType() != SyncMedia.Type.DOCUMENT) {
            return null;
        }
        try {
            return mOA.getContext().getContentResolver().openInputStream(Uri.parse(media.getDataUri()));
        } catch (IOException e) {
            return null;
        }
    }

    public BaseRequest<IdListResponse> loadIds(RepositoryQuery query, CachingOptions cachingOptions) {
        return mOA.util().block(() -> mSyncEngine.queryLocalIds(query));
    }

    /** The object of the local or backend id, or null (no request) when this repository has none. */
    public BaseRequest<T> load(String id) {
        if (!mSyncEngine.doesObjectExist(id)) {
            return null;
        }
        String localId = SyncUtils.isLocalId(id) ? id : mSyncEngine.mapBackendIdToLocalId(id);
        return mOA.util().block(() -> {
            List<T> items = fromJson(mSyncEngine.loadJsonsByLocalIds(Collections.singletonList(localId), true));
            return items.isEmpty() ? null : items.get(0);
        });
    }

    /** The held objects the store query selects, with the properties it names; blocks. */
    public List<SyncEngineObjectStoreQueryResult> rawQuery(SyncEngineObjectStoreQuery query) {
        return mSyncEngine.query(query);
    }

    /** Whether the object of the local or backend id is held. */
    public boolean hasId(String id) {
        return mSyncEngine.doesObjectExist(id);
    }

    /** The number of objects held. */
    public BaseRequest<Integer> getCountRequest() {
        return mOA.util().block(() -> mSyncEngine.loadLocalIds().size());
    }

    /** Takes back local deletes not yet synced; returns the local ids. */
    public BaseRequest<List<String>> restoreByIds(Collection<String> localIds) {
        return mOA.util().block(() -> {
            List<String> ids = new ArrayList<>(localIds);
            if (!mSyncEngine.restoreObjects(ids)) {
                return Collections.<String>emptyList();
            }
            for (String id : ids) {
                send("CREATE", id);
            }
            return ids;
        });
    }

    public BaseRequest<T> create(T item) {
        return mOA.util().block(() -> createBlocking(item));
    }

    public T createBlocking(T item) {
        return createJsonBlocking(mDbJson.asJson(item));
    }

    /**
     * Stores the json as a new object; a local id in its "id" becomes its local id. Without a
     * meta.timestamp.lastModifiedAt it is stamped as modified now, as the server stamps what it stores.
     */
    public T createJsonBlocking(ObjectNode json) {
        if (!json.has("localId") && SyncUtils.isLocalId(json.path("id").textValue())) {
            json.put("localId", json.path("id").textValue());
        }
        String timestamp = TimestampUtils.iso8601Timestamp();
        ObjectNode stamp = json.withObject("/meta/timestamp");
        if (!stamp.hasNonNull("lastModifiedAt")) {
            stamp.put("lastModifiedAt", timestamp);
        }
        ObjectNode stored = mSyncEngine.create(null, json, json.deepCopy(), timestamp);
        return stored == null ? null : broadcast("CREATE", stored);
    }

    public BaseRequest<T> update(T item) {
        return mOA.util().block(() -> updateBlocking(item));
    }

    /** Updates the object if this repository holds it; else null (no request). */
    public BaseRequest<T> tryUpdate(T item) {
        String localId = localIdOf(mDbJson.asJson(item));
        return localId != null && mSyncEngine.doesObjectExist(localId) ? update(item) : null;
    }

    public T updateBlocking(T item) {
        ObjectNode json = mDbJson.asJson(item);
        String localId = localIdOf(json);
        json.put("localId", localId);
        ObjectNode stored = localId == null ? null : mSyncEngine.update(localId, json, json.deepCopy());
        return stored == null ? null : broadcast("UPDATE", stored);
    }

    public BaseRequest<T> delete(T item) {
        return mOA.util().block(() -> deleteBlocking(item));
    }

    public T deleteBlocking(T item) {
        String localId = localIdOf(mDbJson.asJson(item));
        return localId != null && !deleteByIdsBlocking(Collections.singletonList(localId)).isEmpty() ? item : null;
    }

    public BaseRequest<List<String>> deleteByIds(Collection<String> localIds) {
        return mOA.util().block(() -> deleteByIdsBlocking(localIds));
    }

    /** Deletes the objects and their media; returns the deleted local ids. */
    public List<String> deleteByIdsBlocking(Collection<String> localIds) {
        List<String> ids = new ArrayList<>(localIds);
        if (!mSyncEngine.deleteObjectsAndRelatedMedia(ids)) {
            return Collections.emptyList();
        }
        for (String id : ids) {
            send("DELETE", id);
        }
        return ids;
    }

    /** The local id in the json, else the one mapped to its backend id. */
    private String localIdOf(ObjectNode json) {
        String localId = json.path("localId").textValue();
        String id = json.path("id").textValue();
        if (localId != null || id == null) {
            return localId;
        }
        return SyncUtils.isLocalId(id) ? id : mSyncEngine.mapBackendIdToLocalId(id);
    }

    private T broadcast(String change, ObjectNode stored) {
        send(change, stored.path("localId").asText());
        return mDbJson.fromJson(stored, getObjectClass(), true);
    }

    private void send(String change, String localId) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mOA.getContext());
        manager.sendBroadcast(new Intent(Broadcast.action(change, mType, localId)));
        manager.sendBroadcast(new Intent(Broadcast.action(change, mType, "*")));
    }

    protected List<T> fromJson(List<SyncDatabaseObject> objects) {
        List<T> items = new ArrayList<>();
        for (SyncDatabaseObject object : objects) {
            T item = mDbJson.fromJson(object.getJson(), getObjectClass(), true);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
