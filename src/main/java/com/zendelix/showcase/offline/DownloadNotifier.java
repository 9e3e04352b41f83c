/*
 * Holds one DownloadState and pushes every change of it to three places: a local broadcast
 * carrying the state, the ongoing download notification while progress is reported, and the
 * registered listeners at their milestones. The expected order is showNotification to name the
 * target and mark the start, updateProgress as often as needed, then notifyResult once.
 * notifyResult broadcasts the result action, removes the notification and tells the listeners the
 * task completed. A listener registered after the first showNotification hears onQueued with the
 * current state, but never onStarted.
 */
package com.zendelix.showcase.offline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Formatter;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendelix.navigation.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports the progress and the end of one download task (the one it is created for): it keeps the task's DownloadState, shows
 * it in the download notification (id 900) and sends it as a local broadcast that
 * DownloadProgressReceiver sorts into its callbacks. Registered listeners hear that the task was
 * queued, started and completed.
 */
public class DownloadNotifier {

    public static final int NOTIFICATION_ID = 900;
    public static final String ACTION_PROGRESS = "com.zendelix.offline.DOWNLOAD_PROGRESS_UPDATE";
    public static final String ACTION_SUCCESS = "com.zendelix.offline.DOWNLOAD_SUCCESS";
    public static final String ACTION_CANCEL = "com.zendelix.offline.DOWNLOAD_CANCEL";
    public static final String ACTION_FAIL = "com.zendelix.offline.DOWNLOAD_FAIL";
    public static final String EXTRA_DOWNLOAD_STATE = "download_state";

    private final Context context;
    private final DownloadState state = new DownloadState();
    /**
     * A copy-on-write list, so listeners may be added while a loop runs; a listener added during a
     * loop is not called by that loop.
     */
    private final List<MapDownloadTask.DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set by the first showNotification; nothing sets it back to false.
     */
    private boolean started;

    public DownloadNotifier(Context context, MapDownloadTask task) {
        // Keeps the application context, or the given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        state.setTexts(this.context.getString(R.string.download), null);
        state.setMessage(this.context.getString(R.string.preparing));
    }

    public DownloadState getState() {
        return state;
    }

    public void register(MapDownloadTask.DownloadListener listener) {
        listeners.add(listener);
        // The new listener hears at once about the state as it is now, whatever progress it has
        // reached.
        listener.onQueued(state);
    }

    /** Names what is downloaded now; the first call marks the task as started. */
    public void showNotification(String offlineMapId, String ooiId, long regionId, String title, String subtitle) {
        state.setTarget(offlineMapId, ooiId, regionId);
        state.setTexts(title, subtitle);
        if (!started) {
            started = true;
            for (MapDownloadTask.DownloadListener listener : listeners) {
                listener.onStarted(state);
            }
        }
        publish(ACTION_PROGRESS);
    }

    /** current and total in resources (tiles, files), bytes stored so far. */
    public void updateProgress(long current, long total, long bytes) {
        // Percent from counts: 30 of 120 gives 30 * 100 / 120 = 25. Counts past the total are
        // capped at 100, and a total of 0 or less gives -1, shown as an indeterminate bar.
        state.setProgress(total > 0 ? (int) Math.min(100, current * 100 / total) : -1);
        // A byte count of 0 or more is shown as a short size; a negative one shows the preparing
        // text.
        state.setMessage(bytes >= 0 ? Formatter.formatShortFileSize(context, bytes) : context.getString(R.string.preparing));
        publish(ACTION_PROGRESS);
    }

    /** Sends the progress broadcast again, for a screen that opens while the task runs. */
    public void broadcastProgress() {
        // Before a result, this re-sends progress and re-posts the notification; after one, it
        // repeats the result action and posts no notification.
        publish(state.getResults() == null ? ACTION_PROGRESS : actionFor(state.getResults()));
    }

    public void notifyResult(MapDownloadTask.DownloadResult result) {
        state.setResults(result);
        switch (result) {
            case DOWNLOAD_SUCCESS:
                // Only success forces 100 percent; the other results keep the last progress.
                state.setProgress(100);
                state.setMessage(context.getString(R.string.save_offline_success));
                break;
            case DOWNLOAD_CANCELLED:
                state.setMessage(context.getString(R.string.save_offline_cancelled));
                break;
            case DOWNLOAD_FAILED_ALREADY_SAVED:
                state.setMessage(context.getString(R.string.save_offline_already_saved));
                break;
            // Every result not named above gets the failed text.
            default:
                state.setMessage(context.getString(R.string.save_offline_failed));
                break;
        }
        publish(actionFor(result));
        // The notification is removed after the result broadcast and before the listeners are
        // told.
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
        for (MapDownloadTask.DownloadListener listener : listeners) {
            listener.onCompleted(state);
        }
    }

    private static String actionFor(MapDownloadTask.DownloadResult result) {
        switch (result) {
            case DOWNLOAD_SUCCESS:
                return ACTION_SUCCESS;
            case DOWNLOAD_CANCELLED:
                return ACTION_CANCEL;
            // An already-saved result also maps to the fail action.
            default:
                return ACTION_FAIL;
        }
    }

    private void publish(String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtra(EXTRA_DOWNLOAD_STATE, state));
        // Only progress posts the notification; result actions are sent as broadcasts alone.
        if (ACTION_PROGRESS.equals(action)) {
            showProgressNotification();
        }
    }

    private void showProgressNotification() {
        String channelId = context.getString(R.string.notification_channel_offline_downloads_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // On API 26 and later a notification needs a channel, which is created here with low
        // importance when missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                context.getString(R.string.notification_channel_offline_downloads_name), NotificationManager.IMPORTANCE_LOW));
        }
        // A negative progress becomes an indeterminate bar drawn at 0.
        int progress = state.getProgress();
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setOngoing(true)
            .setContentTitle(state.getTitle())
            .setSubText(state.getSubtitle())
            .setContentText(state.getMessage())
            .setProgress(100, Math.max(progress, 0), progress < 0)
            .build());
    }
}
