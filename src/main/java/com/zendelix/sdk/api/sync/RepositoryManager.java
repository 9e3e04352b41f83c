/*
 * Builds every repository once per application context and holds them by type, then serializes all
 * store work on one background thread: the stores are opened first, and later syncs, resets and
 * init waits queue behind that in the order they were submitted. Sync requests add their types to
 * a shared queued set and post a run; each run drains the set, syncs the types one after the other
 * and publishes a SyncStatus after every step, which listeners receive on the main thread. The
 * same SharedPreferences file holds the boolean and string settings and the time of the last
 * error-free run. Id mapping and document lookup ask each repository's engine in turn.
 */
package com.zendelix.sdk.api.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.BaseRequestKt;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.sync.engine.SyncError;
import com.zendelix.sdk.api.sync.workmanager.queue.QueueManager;
import com.zendelix.sdk.api.sync.workmanager.queue.queues.ContentReachReportQueue;
import com.zendelix.sdk.logging.FileLogger;
import com.zendelix.sdk.logging.Logger;
import com.zendelix.sdk.objects.ooi.verbose.Comment;
import com.zendelix.sdk.objects.ooi.verbose.Condition;
import com.zendelix.sdk.objects.ooi.verbose.Facility;
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy;
import com.zendelix.sdk.objects.ooi.verbose.Poi;
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup;
import com.zendelix.sdk.objects.ooi.verbose.Task;
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app-wide owner of the repositories: it makes them once, runs their syncs one after the
 * other on its own thread, reports the sync status to listeners (on the main thread), maps local
 * ids to backend ids across repositories and keeps the sync settings.
 */
public class RepositoryManager {

    /**
     * Called on the main thread by publish, always with SyncAuthority.COMMUNITY, once before each
     * type of a run and once when the run ends.
     */
    public interface SyncStatusListener {
        void onStatusChanged(SyncAuthority authority, SyncStatus status);
    }

    /**
     * Each value is stored under its enum name in the settings file and reads as false until it is
     * set.
     */
    public enum BoolSyncSetting {
        SYNC_IMAGES_WITH_MOBILE_DATA,
        WRITE_SYNC_LOG_TO_FILE
    }

    /**
     * Stored under its enum name; reads as null until it is set.
     */
    public enum StringSyncSetting {
        CMS_ACTIVE_LOGON_ORGANIZATION
    }

    private static final String SYNC_LOG_FILE = "sync.log";
    /**
     * Holds System.currentTimeMillis() of the last run that ended with no error other than
     * START_ABORTED; status() turns its absence (-1) into null.
     */
    private static final String KEY_LAST_COMPLETE_SYNC = "last_complete_sync";
    /**
     * Volatile so that the unlocked first check in instance() sees a fully built manager.
     */
    private static volatile RepositoryManager sInstance;

    private final Context mContext;
    private final OAX mOA;
    private final SharedPreferences mSettings;
    private final FileLogger mSyncLogger;
    /**
     * Filled only in the constructor, in the order of createRepositories; that order drives the
     * opening of the stores, resets and the status's unsynced scan, while the sync order comes
     * from mQueued.
     */
    private final Map<Repository.Type, Repository<?>> mRepositories = new LinkedHashMap<>();
    /**
     * One thread, so store opening, syncs and resets never overlap and run in submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write so listeners can be added or removed from any thread while the main thread
     * iterates over them.
     */
    private final List<SyncStatusListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by its own monitor; as a LinkedHashSet it keeps each type once, in the order it was
     * first requested.
     */
    private final Set<Repository.Type> mQueued = new LinkedHashSet<>();
    /**
     * Written on the sync thread by publish and read by getSyncStatus from any thread.
     */
    private volatile SyncStatus mStatus;
    /**
     * Created on first use; the synchronized getter keeps it to one instance.
     */
    private ContentReachReportQueue mContentReach;
    private final Utils mUtils;

    public static RepositoryManager instance(Context context) {
        // One per application (a test's new application gets a new one).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            // The second check inside the lock stops two threads that both passed the first check
            // from building two managers.
            synchronized (RepositoryManager.class) {
                if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
                    sInstance = new RepositoryManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private RepositoryManager(Context context) {
        mContext = context;
        mOA = new OAX(context);
        // Must be set before status() below, which reads the last complete sync time from it.
        mSettings = context.getSharedPreferences("oasdk_sync_settings", Context.MODE_PRIVATE);
        mSyncLogger = new FileLogger(context, SYNC_LOG_FILE);
        // Passes a lambda that reads the setting each time it is invoked, not the setting's
        // current value.
        mSyncLogger.setLogEnabled(() -> get(BoolSyncSetting.WRITE_SYNC_LOG_TO_FILE));
        mUtils = new Utils(this, mOA);
        // mRepositories is still empty here, so this first status has no unsynced ids; only the
        // last sync time is read.
        mStatus = status(false, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), null);
        for (Repository<?> repository : createRepositories()) {
            mRepositories.put(repository.getType(), repository);
        }
        // The stores open on the sync thread, so every sync and waitFullyInitialized queue behind.
        mExecutor.execute(() -> {
            for (Repository<?> repository : mRepositories.values()) {
                repository.getSyncEngine().lazyInit();
            }
        });
    }

    /**
     * Types without an entry here, such as OFFLINE and PURCHASES, get no repository: getRepository
     * gives null for them and runSyncs drops them.
     */
    private List<Repository<?>> createRepositories() {
        List<Repository<?>> repositories = new ArrayList<>();
        repositories.add(new ToursRepository(mOA, mSyncLogger));
        repositories.add(new ContentRepository<>(mOA, Repository.Type.TRACKS, mSyncLogger, Track.class));
        repositories.add(new ContentRepository<>(mOA, Repository.Type.POIS, mSyncLogger, Poi.class));
        repositories.add(new ContentRepository<>(mOA, Repository.Type.GASTRONOMIES, mSyncLogger, Gastronomy.class));
        repositories.add(new ContentRepository<>(mOA, Repository.Type.FACILITIES, mSyncLogger, Facility.class));
        repositories.add(new ContentRepository<>(mOA, Repository.Type.CONDITIONS, mSyncLogger, Condition.class));
        repositories.add(new ContentRepository<>(mOA, Repository.Type.COMMENTS, mSyncLogger, Comment.class));
        repositories.add(new ImagesRepository(mOA, mSyncLogger));
        repositories.add(new ContentRepository<>(mOA, Repository.Type.TASKS, mSyncLogger, Task.class));
        repositories.add(new SocialGroupsRepository(mOA, mSyncLogger));
        repositories.add(new TeamActivitiesRepository(mOA, mSyncLogger));
        repositories.add(new BuddyBeaconRepository(mOA, mSyncLogger));
        repositories.add(new BasketsRepository(mOA, mSyncLogger));
        repositories.add(new StarredBasketsRepository(mOA, mSyncLogger));
        repositories.add(new MyMapRepository(mOA, mSyncLogger));
        repositories.add(new ChallengesRepository(mOA, mSyncLogger));
        repositories.add(new OfflineMapsRepository(mOA, mSyncLogger));
        repositories.add(new UserProfileRepository(mOA, mSyncLogger));
        // The four social types share one class and differ only by the type they are built with.
        for (Repository.Type type : Arrays.asList(Repository.Type.SOCIAL_FOLLOWING, Repository.Type.SOCIAL_FOLLOWERS,
                Repository.Type.SOCIAL_BLOCKING, Repository.Type.SOCIAL_BLOCKERS)) {
            repositories.add(new SocialRepository(mOA, type, mSyncLogger));
        }
        repositories.add(new ForeignContentRepository<>(mOA, Repository.Type.FOREIGN_TOURS, mSyncLogger, Tour.class));
        repositories.add(new ForeignContentRepository<>(mOA, Repository.Type.FOREIGN_TRACKS, mSyncLogger, Track.class));
        repositories.add(new ForeignContentRepository<>(mOA, Repository.Type.FOREIGN_POIS, mSyncLogger, Poi.class));
        repositories.add(new ForeignContentRepository<>(mOA, Repository.Type.FOREIGN_TASKS, mSyncLogger, Task.class));
        repositories.add(new ForeignContentRepository<>(mOA, Repository.Type.FOREIGN_GASTRONOMIES, mSyncLogger, Gastronomy.class));
        repositories.add(new ForeignContentRepository<>(mOA, Repository.Type.FOREIGN_FACILITIES, mSyncLogger, Facility.class));
        return repositories;
    }

    /**
     * Unchecked cast: the class type is not checked at runtime, so each getter's type argument
     * must match the object class passed in createRepositories.
     */
    @SuppressWarnings("unchecked")
    private <T> ContentRepository<T> content(Repository.Type type) {
        return (ContentRepository<T>) mRepositories.get(type);
    }

    public ToursRepository getTours() {
        return (ToursRepository) mRepositories.get(Repository.Type.TOURS);
    }

    public ContentRepository<Track> getTracks() {
        return content(Repository.Type.TRACKS);
    }

    public ContentRepository<Poi> getPois() {
        return content(Repository.Type.POIS);
    }

    public ContentRepository<Gastronomy> getGastronomies() {
        return content(Repository.Type.GASTRONOMIES);
    }

    public ContentRepository<Facility> getFacilities() {
        return content(Repository.Type.FACILITIES);
    }

    public ContentRepository<Condition> getConditions() {
        return content(Repository.Type.CONDITIONS);
    }

    public ContentRepository<Comment> getComments() {
        return content(Repository.Type.COMMENTS);
    }

    public ImagesRepository getImages() {
        return (ImagesRepository) mRepositories.get(Repository.Type.IMAGES);
    }

    public ContentRepository<Task> getTasks() {
        return content(Repository.Type.TASKS);
    }

    public SocialGroupsRepository getSocialGroups() {
        return (SocialGroupsRepository) mRepositories.get(Repository.Type.SOCIAL_GROUPS);
    }

    public TeamActivitiesRepository getTeamActivities() {
        return (TeamActivitiesRepository) mRepositories.get(Repository.Type.TEAM_ACTIVITIES);
    }

    public BasketsRepository getBaskets() {
        return (BasketsRepository) mRepositories.get(Repository.Type.BASKETS);
    }

    public StarredBasketsRepository getStarredBaskets() {
        return (StarredBasketsRepository) mRepositories.get(Repository.Type.STARRED_BASKETS);
    }

    public MyMapRepository getMyMap() {
        return (MyMapRepository) mRepositories.get(Repository.Type.MY_MAP);
    }

    public OfflineMapsRepository getOfflineMaps() {
        return (OfflineMapsRepository) mRepositories.get(Repository.Type.OFFLINE_MAPS);
    }

    public ChallengesRepository getChallenges() {
        return (ChallengesRepository) mRepositories.get(Repository.Type.CHALLENGES);
    }

    public UserProfileRepository getUserProfile() {
        return (UserProfileRepository) mRepositories.get(Repository.Type.USER_PROFILE);
    }

    public SocialRepository getSocialFollowing() {
        return (SocialRepository) mRepositories.get(Repository.Type.SOCIAL_FOLLOWING);
    }

    public SocialRepository getSocialFollowers() {
        return (SocialRepository) mRepositories.get(Repository.Type.SOCIAL_FOLLOWERS);
    }

    public SocialRepository getSocialBlocking() {
        return (SocialRepository) mRepositories.get(Repository.Type.SOCIAL_BLOCKING);
    }

    public SocialRepository getSocialBlockers() {
        return (SocialRepository) mRepositories.get(Repository.Type.SOCIAL_BLOCKERS);
    }

    @SuppressWarnings("unchecked")
    private <T> ForeignContentRepository<T> foreign(Repository.Type type) {
        return (ForeignContentRepository<T>) mRepositories.get(type);
    }

    public ForeignContentRepository<Tour> getForeignTours() {
        return foreign(Repository.Type.FOREIGN_TOURS);
    }

    public ForeignContentRepository<Track> getForeignTracks() {
        return foreign(Repository.Type.FOREIGN_TRACKS);
    }

    public ForeignContentRepository<Poi> getForeignPois() {
        return foreign(Repository.Type.FOREIGN_POIS);
    }

    public ForeignContentRepository<Task> getForeignTasks() {
        return foreign(Repository.Type.FOREIGN_TASKS);
    }

    public ForeignContentRepository<Gastronomy> getForeignGastronomies() {
        return foreign(Repository.Type.FOREIGN_GASTRONOMIES);
    }

    public ForeignContentRepository<Facility> getForeignFacilities() {
        return foreign(Repository.Type.FOREIGN_FACILITIES);
    }

    /** The locally stored file of the document of this id, from any repository; null without one. */
    public BaseRequest<InputStream> loadDocument(String id) {
        return mOA.util().block(() -> {
            // Goes through the types in enum order, skips types without a repository and returns
            // the first stream found, so the first repository holding the id wins.
            for (Repository.Type type : Repository.Type.values()) {
                Repository<?> repository = getRepository(type);
                InputStream data = repository != null ? repository.loadDocumentBlocking(id) : null;
                if (data != null) {
                    return data;
                }
            }
            return null;
        });
    }

    /** Questions about objects across the repositories. */
    public Utils utils() {
        return mUtils;
    }

    public BuddyBeaconRepository getBuddyBeacon() {
        return (BuddyBeaconRepository) mRepositories.get(Repository.Type.BUDDY_BEACON);
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public Logger getSyncLogger() {
        return mSyncLogger;
    }

    /** Where the app tracks the content reach; the queue sends it with its syncs. */
    public synchronized ContentReachReportQueue getContentReach() {
        if (mContentReach == null) {
            mContentReach = new ContentReachReportQueue(mOA);
        }
        return mContentReach;
    }

    //
    // Repositories
    //

    /** The repository of the type, or null if there is none. */
    public Repository<?> getRepository(Repository.Type type) {
        return mRepositories.get(type);
    }

    /** Calls back on the main thread (with true) once every repository's store is open. */
    public void waitFullyInitialized(ResultListener<Boolean> listener) {
        // Because the store-opening task was queued first on the single thread, this task runs
        // only after it, and also after any sync or reset queued before this call.
        mExecutor.execute(() -> mMainHandler.post(() -> listener.onResult(true)));
    }

    /**
     * The backend ids of the ids, each local id asked of the repository it names; a backend id
     * stands for itself. Local ids no repository knows are left out.
     */
    public Map<String, String> mapLocalIdsToBackendIds(List<String> localIds) {
        Map<String, String> mapped = new LinkedHashMap<>();
        for (String localId : localIds) {
            // Type.fromId reads the prefix before the colon, so "tours:abc" is asked of the TOURS
            // repository, while an id without a colon gives null and no repository.
            Repository<?> repository = localId == null ? null : mRepositories.get(Repository.Type.fromId(localId));
            // A non-local id such as "12345" maps to itself; a null entry or a local id no engine
            // maps gets no key. Repeated ids collapse into one key.
            String backendId = localId != null && !SyncUtils.isLocalId(localId) ? localId
                    : repository == null ? null : repository.getSyncEngine().mapLocalIdToBackendId(localId);
            if (backendId != null) {
                mapped.put(localId, backendId);
            }
        }
        return mapped;
    }

    /** The backend ids in the order of the local ids, or null if one of them has none. */
    public List<String> mapLocalIdsToBackendIdsOrFail(List<String> localIds) {
        // Example: for ["tours:a", "12345"] where "tours:a" has no backend id yet, the map lacks
        // "tours:a" and the result is null; with both mapped it is the two backend ids in input
        // order.
        Map<String, String> mapped = mapLocalIdsToBackendIds(localIds);
        List<String> backendIds = new ArrayList<>();
        for (String localId : localIds) {
            if (!mapped.containsKey(localId)) {
                return null;
            }
            backendIds.add(mapped.get(localId));
        }
        return backendIds;
    }

    //
    // Syncs
    //

    public void requestSync(Repository.Type... types) {
        requestSync(Arrays.asList(types));
    }

    public void requestSync(List<Repository.Type> types) {
        // Requests made without a trigger count as AUTOMATIC.
        requestSync(SyncTrigger.AUTOMATIC, types);
    }

    /** Syncs every repository of the community (the user's own content). */
    public void requestCommunitySync() {
        requestCommunitySync(SyncTrigger.USER);
    }

    public void requestCommunitySync(SyncTrigger trigger) {
        // Queues every enum type; those without a repository are removed in runSyncs.
        requestSync(trigger, Arrays.asList(Repository.Type.values()));
    }

    /**
     * Queues the types and syncs them in one run on the sync thread; a type already waiting is not
     * queued twice. The status lists them as queried, current and done as the run goes on.
     */
    public void requestSync(SyncTrigger trigger, List<Repository.Type> types) {
        // Requests can arrive from any thread while a run drains the set, hence the lock.
        synchronized (mQueued) {
            mQueued.addAll(types);
        }
        // Every request posts its own run, but the first run to execute takes all queued types.
        // Example: requests for TOURS and then POIS made before the thread is free are synced in
        // one run with the first request's trigger, and the second run finds the set empty and
        // returns.
        mExecutor.execute(() -> runSyncs(trigger));
    }

    private void runSyncs(SyncTrigger trigger) {
        List<Repository.Type> queried;
        synchronized (mQueued) {
            // Copying and clearing under the lock means types requested while this run is going on
            // wait for the next run.
            queried = new ArrayList<>(mQueued);
            // Removes the types that have no repository.
            queried.retainAll(mRepositories.keySet());
            mQueued.clear();
        }
        if (queried.isEmpty()) {
            return;
        }
        // Media sync is on when the setting allows mobile data or the active network is not
        // metered; with the setting false on a metered network, media is left out of every
        // repository's sync in this run.
        boolean syncMedia = get(BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA) || !isMobileData();
        List<Repository.Type> done = new ArrayList<>();
        SyncError firstError = null;
        for (Repository.Type type : queried) {
            // done is copied so that later additions do not change a status already handed to
            // listeners.
            publish(status(true, queried, Collections.singletonList(type), new ArrayList<>(done), firstError));
            SyncError error = mRepositories.get(type).getSyncEngine().sync(trigger, syncMedia);
            // Only the first error is kept, and START_ABORTED is not taken as one, so a run where
            // a repository declines to start can still count as complete.
            if (error != null && error != SyncError.START_ABORTED && firstError == null) {
                firstError = error;
            }
            done.add(type);
        }
        // Recorded only after an error-free run, before the final status is built, so that status
        // carries the new time.
        if (firstError == null) {
            mSettings.edit().putLong(KEY_LAST_COMPLETE_SYNC, System.currentTimeMillis()).apply();
        }
        publish(status(false, queried, Collections.emptyList(), done, firstError));
        // Queues that send after the repositories (content reach) follow each run.
        QueueManager.Companion.getInstance(mContext).syncAfterRepositories();
    }

    private boolean isMobileData() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A metered network is taken as mobile data; with no ConnectivityManager this gives false
        // and media sync is allowed.
        return manager != null && manager.isActiveNetworkMetered();
    }

    private SyncStatus status(boolean running, List<Repository.Type> queried, List<Repository.Type> current,
                              List<Repository.Type> done, SyncError error) {
        // EnumMap keys come back in enum order; only repositories with unsynced ids appear, so an
        // empty map means nothing waits for upload.
        Map<Repository.Type, List<String>> unsynced = new EnumMap<>(Repository.Type.class);
        for (Repository<?> repository : mRepositories.values()) {
            // Asks every engine on each publish, so building a status costs one query per
            // repository.
            List<String> ids = repository.getSyncEngine().loadUnsyncedObjectIds();
            if (!ids.isEmpty()) {
                unsynced.put(repository.getType(), ids);
            }
        }
        long last = mSettings.getLong(KEY_LAST_COMPLETE_SYNC, -1);
        return new SyncStatus(running, queried, current, done, error, unsynced, last < 0 ? null : last);
    }

    private void publish(SyncStatus status) {
        // Set before the post so that getSyncStatus already gives the new status when listeners
        // are called.
        mStatus = status;
        mMainHandler.post(() -> {
            for (SyncStatusListener listener : mListeners) {
                listener.onStatusChanged(SyncAuthority.COMMUNITY, status);
            }
        });
    }

    public SyncStatus getSyncStatus(SyncAuthority authority) {
        // The authority is ignored; every authority gets the same community status.
        return mStatus;
    }

    public void registerSyncStatusListener(SyncStatusListener listener) {
        mListeners.add(listener);
    }

    public void unregisterSyncStatusListener(SyncStatusListener listener) {
        mListeners.remove(listener);
    }

    //
    // Resets
    //

    /** Empties every repository and tells the app with {@code ACTION_SYNC_MANAGER_RESET}. */
    public void reset() {
        // Queued on the sync thread, so the stores are emptied only after a sync already running
        // has finished, and the broadcast follows the last repository's reset.
        mExecutor.execute(() -> {
            for (Repository<?> repository : mRepositories.values()) {
                repository.getSyncEngine().reset();
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(SyncManagerActionsKt.ACTION_SYNC_MANAGER_RESET));
        });
    }

    /**
     * Signs the user out (the SDK clears the session before it tells the server) and then empties
     * every repository as {@link #reset()} does, whatever the server answered. Gives the logout's
     * answer.
     */
    public BaseRequest<Boolean> logoutUser() {
        return BaseRequestKt.transformOptional(mOA.community().user().logout(), signedOut -> {
            // Runs when the logout answer arrives; the reset itself is queued, so the answer is
            // passed on before the stores are empty.
            reset();
            return signedOut;
        });
    }

    /** Drops the synced objects (unsynced changes stay); {@code ACTION_SYNC_MANAGER_SAFE_RESET}. */
    public void safeReset() {
        // Same ordering as reset: after any queued sync, then one broadcast once every repository
        // is done.
        mExecutor.execute(() -> {
            for (Repository<?> repository : mRepositories.values()) {
                repository.getSyncEngine().safeReset();
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(SyncManagerActionsKt.ACTION_SYNC_MANAGER_SAFE_RESET));
        });
    }

    //
    // Settings
    //

    public boolean get(BoolSyncSetting setting) {
        // The enum name is the key, for example "SYNC_IMAGES_WITH_MOBILE_DATA"; false when the key
        // was never set.
        return mSettings.getBoolean(setting.name(), false);
    }

    public void set(BoolSyncSetting setting, boolean value) {
        // apply() writes to disk in the background, but later reads through the same preferences
        // object already see the new value.
        mSettings.edit().putBoolean(setting.name(), value).apply();
    }

    public String get(StringSyncSetting setting) {
        // Null when the setting was never set.
        return mSettings.getString(setting.name(), null);
    }

    public void set(StringSyncSetting setting, String value) {
        mSettings.edit().putString(setting.name(), value).apply();
    }
}
