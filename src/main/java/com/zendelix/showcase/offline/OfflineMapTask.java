package com.zendelix.showcase.offline;

import android.content.Context;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.sync.OfflineMapsRepository;
import com.zendelix.sdk.objects.offlinemap.OfflineMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.offline.RepositoryStatus;

/**
 * Checks the saved offline maps against the user's map configuration: a map whose base map (in
 * its style) is no longer offered cannot be refreshed. Each loaded map comes in through
 * handleOfflineMap; when the last one is in, the listener gets the maps that cannot be refreshed.
 */
public class OfflineMapTask {

    private final List<OfflineMap> unavailableMaps = new ArrayList<>();

    /**
     * One loaded map (null: its record is gone) of the entry (region id to map id); counter holds
     * how many maps are still to come.
     */
    @SuppressWarnings("unchecked")
    public static void handleOfflineMap(OfflineMapTask task, AtomicInteger counter, ResultListener resultListener, long timestamp,
                                        RepositoryStatus repositoryStatus, Context context, OAX oax, Map.Entry entry,
                                        OfflineMapsRepository offlineMapsRepository, OfflineMap offlineMap) {
        if (offlineMap != null && offlineMap.getMapConfig() != null
                && repositoryStatus.findMap(context, offlineMap.getMapConfig().getName(), offlineMap.getMapConfig().getStyle()) == null) {
            synchronized (task.unavailableMaps) {
                task.unavailableMaps.add(offlineMap);
            }
        }
        if (counter.decrementAndGet() == 0 && resultListener != null) {
            resultListener.onResult(new ArrayList<>(task.unavailableMaps));
        }
    }
}
