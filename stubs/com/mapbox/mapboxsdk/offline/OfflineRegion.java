// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. A region kept by the offline manager: its
// definition, metadata and download state. No tiles are fetched here: once activated, the region
// reports the tiles of its definition as all completed, with no bytes stored.
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    private final OfflineManager manager;
    private final long id;
    private final OfflineTilePyramidRegionDefinition definition;
    private final byte[] metadata;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OfflineRegionObserver observer;
    private int downloadState = STATE_INACTIVE;

    OfflineRegion(OfflineManager manager, long id, OfflineTilePyramidRegionDefinition definition, byte[] metadata) {
        this.manager = manager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public long getID() {
        return id;
    }

    public OfflineTilePyramidRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public int getDownloadState() {
        return downloadState;
    }

    /** Activating reports the status to the observer on the main looper. */
    public void setDownloadState(int state) {
        downloadState = state;
        if (state == STATE_ACTIVE) {
            mainHandler.post(() -> {
                if (observer != null && downloadState == STATE_ACTIVE) {
                    long tiles = definition.tileCount();
                    observer.onStatusChanged(new OfflineRegionStatus(downloadState, tiles, 0, tiles));
                }
            });
        }
    }

    /** Removes the region from its manager; the callback runs on the main looper. */
    public void delete(OfflineRegionDeleteCallback callback) {
        manager.remove(this);
        mainHandler.post(callback::onDelete);
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }
}
