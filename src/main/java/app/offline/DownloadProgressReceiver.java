/*
 * Turns the four offline-download broadcasts (progress, success, cancel, fail) into typed
 * callbacks: onReceive reads the DownloadState parcelable stored under the "download_state" extra
 * and passes it to the callback matching the action. createIntentFilter lists exactly those four
 * actions, so an instance registered with it routes every accepted broadcast to one callback. The
 * save dialog registers an anonymous subclass that overrides all four.
 */
package app.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zendelix.showcase.offline.DownloadState;

public class DownloadProgressReceiver extends BroadcastReceiver {

    /**
     * A new filter is built on each call, so every registration gets its own instance.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zendelix.offline.DOWNLOAD_PROGRESS_UPDATE");
        filter.addAction("com.zendelix.offline.DOWNLOAD_SUCCESS");
        filter.addAction("com.zendelix.offline.DOWNLOAD_CANCEL");
        filter.addAction("com.zendelix.offline.DOWNLOAD_FAIL");

        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored, and any action outside the four cases falls
        // through the switch without a call.
        if (action == null) {
            return;
        }

        switch (action) {
            case "com.zendelix.offline.DOWNLOAD_PROGRESS_UPDATE":
                onDownloadProgress((DownloadState) intent.getParcelableExtra("download_state"));
                break;

            case "com.zendelix.offline.DOWNLOAD_SUCCESS":
                onDownloadSuccess((DownloadState) intent.getParcelableExtra("download_state"));
                break;

            case "com.zendelix.offline.DOWNLOAD_CANCEL":
                onDownloadCancel((DownloadState) intent.getParcelableExtra("download_state"));
                break;

            case "com.zendelix.offline.DOWNLOAD_FAIL":
                onDownloadFail((DownloadState) intent.getParcelableExtra("download_state"));
                break;
        }
    }

    public void onDownloadSuccess(DownloadState downloadState) {
        throw null;
    }

    public void onDownloadProgress(DownloadState downloadState) {
        throw null;
    }

    public void onDownloadFail(DownloadState downloadState) {
        throw null;
    }

    public void onDownloadCancel(DownloadState downloadState) {
        throw null;
    }
}
