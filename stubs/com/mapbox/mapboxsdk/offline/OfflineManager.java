// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. Keeps the offline regions in memory, one
// manager per application; callbacks run on the main looper.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class OfflineManager {

    private static final Map<Context, OfflineManager> INSTANCES = new WeakHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OfflineRegion> regions = new ArrayList<>();
    private long nextId = 1;

    private OfflineManager() {
    }

    public static synchronized OfflineManager getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        OfflineManager manager = INSTANCES.get(application);
        if (manager == null) {
            manager = new OfflineManager();
            INSTANCES.put(application, manager);
        }
        return manager;
    }

    public void listOfflineRegions(ListOfflineRegionsCallback callback) {
        OfflineRegion[] list;
        synchronized (regions) {
            list = regions.toArray(new OfflineRegion[0]);
        }
        mainHandler.post(() -> callback.onList(list));
    }

    public void createOfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata,
                                    CreateOfflineRegionCallback callback) {
        OfflineRegion region;
        synchronized (regions) {
            region = new OfflineRegion(this, nextId++, definition, metadata);
            regions.add(region);
        }
        mainHandler.post(() -> callback.onCreate(region));
    }

    /** No tiles are fetched, so the ambient cache holds nothing to clear. */
    public void clearAmbientCache(FileSourceCallback callback) {
        mainHandler.post(callback::onSuccess);
    }

    /** The regions live in memory: there is no database file to pack. */
    public void packDatabase(FileSourceCallback callback) {
        mainHandler.post(callback::onSuccess);
    }

    void remove(OfflineRegion region) {
        synchronized (regions) {
            regions.remove(region);
        }
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    public interface FileSourceCallback {
        void onSuccess();

        void onError(String message);
    }
}
