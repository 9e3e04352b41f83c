// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. Where the map keeps its resources: a directory
// path, the app's files directory until another writable one is set.
package com.mapbox.mapboxsdk.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class FileSource {

    private static String resourcesCachePath;

    private FileSource() {
    }

    public static synchronized String getResourcesCachePath(Context context) {
        return resourcesCachePath != null ? resourcesCachePath : context.getFilesDir().getAbsolutePath();
    }

    /**
     * Takes the path if it is (or can be made) a writable directory; an empty path (none chosen yet)
     * keeps the current one. The callback runs on the main looper.
     */
    public static void setResourcesCachePath(String path, ResourcesCachePathChangeCallback callback) {
        File directory = new File(path);
        boolean usable = path.isEmpty() || (directory.isDirectory() || directory.mkdirs()) && directory.canWrite();
        if (usable && !path.isEmpty()) {
            synchronized (FileSource.class) {
                resourcesCachePath = path;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (usable) {
                callback.onSuccess(path);
            } else {
                callback.onError("Path is not writable: " + path);
            }
        });
    }

    public interface ResourcesCachePathChangeCallback {
        void onSuccess(String path);

        void onError(String message);
    }
}
