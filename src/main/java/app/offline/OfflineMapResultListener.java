/*
 * Adapts one SDK ResultListener callback into a call to OfflineMapTask.handleOfflineMap, carrying
 * nine values captured at construction. Each instance holds the task, counter, outer listener,
 * timestamp, status, context, SDK handle, map entry and repository. When the SDK delivers its
 * result, onResult casts it to OfflineMap and forwards it together with all nine.
 */
package app.offline;


import android.content.Context;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.sync.OfflineMapsRepository;
import com.zendelix.sdk.objects.offlinemap.OfflineMap;
import com.zendelix.showcase.offline.OfflineMapTask;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class OfflineMapResultListener implements ResultListener {
    private final OfflineMapTask offlineMapTask;
    /**
     * Held by reference, so a change made to it through handleOfflineMap is seen by every holder
     * of the same AtomicInteger.
     */
    private final AtomicInteger counter;
    private final ResultListener resultListener;
    private final long timestamp;
    private final RepositoryStatus repositoryStatus;
    private final Context context;
    private final OAX oax;
    private final Map.Entry entry;
    private final OfflineMapsRepository offlineMapsRepository;

    public OfflineMapResultListener(OfflineMapTask offlineMapTask, AtomicInteger counter, ResultListener resultListener, long timestamp, RepositoryStatus repositoryStatus, Context context, OAX oax, Map.Entry entry, OfflineMapsRepository offlineMapsRepository) {
        this.offlineMapTask = offlineMapTask;
        this.counter = counter;
        this.resultListener = resultListener;
        this.timestamp = timestamp;
        this.repositoryStatus = repositoryStatus;
        this.context = context;
        this.oax = oax;
        this.entry = entry;
        this.offlineMapsRepository = offlineMapsRepository;
    }

    @Override
    public final void onResult(Object obj) {
        // The cast expects an OfflineMap or null here; any other type throws ClassCastException
        // before handleOfflineMap runs.
        OfflineMapTask.handleOfflineMap(this.offlineMapTask, this.counter, this.resultListener, this.timestamp, this.repositoryStatus, this.context, this.oax, this.entry, this.offlineMapsRepository, (OfflineMap) obj);
    }
}
