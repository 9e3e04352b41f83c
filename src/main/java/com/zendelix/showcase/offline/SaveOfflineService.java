package com.zendelix.showcase.offline;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.zendelix.sdk.OAX;

/**
 * Runs one offline download at a time in a MapDownloadTask. Started with "ooi_id" (and
 * "should_save_media") it saves a content with its map area; started with "bounds" (a
 * LatLngBounds, optional "max_zoom" and "offline_map_id") it saves that map area. "cancel" stops
 * the running download, "broadcast_progress" sends its state again. A start while a download runs
 * is ignored.
 */
public class SaveOfflineService extends Service implements MapDownloadTask.DownloadListener {

    public static final String EXTRA_OOI_ID = "ooi_id";
    public static final String EXTRA_SAVE_MEDIA = "should_save_media";
    public static final String EXTRA_BOUNDS = "bounds";
    public static final String EXTRA_MAX_ZOOM = "max_zoom";
    public static final String EXTRA_OFFLINE_MAP_ID = "offline_map_id";
    public static final String EXTRA_CANCEL = "cancel";
    public static final String EXTRA_BROADCAST_PROGRESS = "broadcast_progress";

    private static volatile boolean running;

    private MapDownloadTask task;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        if (intent.getBooleanExtra(EXTRA_CANCEL, false)) {
            if (task != null) {
                task.cancel(true);
            }
        } else if (intent.getBooleanExtra(EXTRA_BROADCAST_PROGRESS, false)) {
            if (task != null) {
                task.notifier.broadcastProgress();
            }
        } else if (task == null) {
            start(intent);
        }
        stopIfIdle();
        return START_NOT_STICKY;
    }

    private void start(Intent intent) {
        String ooiId = intent.getStringExtra(EXTRA_OOI_ID);
        LatLngBounds bounds = intent.getParcelableExtra(EXTRA_BOUNDS);
        String offlineMapId = intent.getStringExtra(EXTRA_OFFLINE_MAP_ID);
        OAX oax = new OAX(this);
        if (ooiId != null) {
            task = new MapDownloadTask(oax, MapDownloadTask.DownloadType.OOI);
            task.addListener(this);
            running = true;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offlineMapId, ooiId, intent.getBooleanExtra(EXTRA_SAVE_MEDIA, true));
        } else if (bounds != null) {
            task = new MapDownloadTask(oax, MapDownloadTask.DownloadType.MAP);
            task.addListener(this);
            running = true;
            Integer maxZoom = intent.hasExtra(EXTRA_MAX_ZOOM) ? intent.getIntExtra(EXTRA_MAX_ZOOM, -1) : null;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offlineMapId, bounds, maxZoom);
        }
    }

    private void stopIfIdle() {
        if (task == null) {
            stopSelf();
        }
    }

    @Override
    public void onQueued(DownloadState downloadState) {
    }

    @Override
    public void onStarted(DownloadState downloadTask) {
    }

    @Override
    public void onPaused(DownloadState downloadState) {
    }

    @Override
    public void onCompleted(DownloadState downloadState) {
        running = false;
        task = null;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        running = false;
    }
}
