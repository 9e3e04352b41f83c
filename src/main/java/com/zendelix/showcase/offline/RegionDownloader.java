/*
 * Downloads a rectangular map area as an offline tile region and keeps a matching OfflineMap entry
 * in the offline-maps repository. download creates or updates that entry and starts region
 * creation with JSON metadata. It then blocks on readyLatch until two things have happened. First,
 * onChanged finds the repository snippet whose local id equals the new region's ID, reports the
 * region and activates its download. Second, onStatusChanged sees completion, a stall, or an
 * inactive incomplete region. finish forces the latch open on errors or cancellation, and cleanup
 * deletes the region and, for a newly created entry, the repository entry. Observer registration
 * and map reloads are posted to the main thread.
 */
package com.zendelix.showcase.offline;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.sync.OfflineMapsRepository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.objects.offlinemap.OfflineMap;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.utils.CollectionUtils;
import com.zendelix.showcase.offline.MapDownloadTask.DownloadResult;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

import app.offline.ProgressListener;
import geo.BoundsUtils;
import geo.MapNames;
import app.detail.OfflineMapsLiveData;
import logging.Logger2;
import app.offline.OfflineMapsIndex;
import state.OfflineSnippetsState;

/**
 * Serves as the region-creation callback, the region download observer and the observer of offline
 * snippet state, all for a single download.
 */
public class RegionDownloader implements OfflineRegion.OfflineRegionObserver, OfflineManager.CreateOfflineRegionCallback, Observer<OfflineSnippetsState> {

    // Counted down once the region is known to the offline maps and once more when the download ends
    public final CountDownLatch readyLatch;

    public final Context context;
    public final ProgressListener<OfflineRegion> listener;
    public final Handler handler;
    /**
     * Kept separate from handler so that clearing pending register, unregister or reload posts
     * does not cancel the stall timeout, and the reverse.
     */
    public final Handler delayHandler;

    public String offlineMapId;
    /**
     * Stays true unless download finds an existing map. cleanup deletes the repository entry only
     * for new maps, so an updated existing map is never removed.
     */
    public boolean isNewMap;
    public DownloadResult result;

    public OfflineRegion offlineRegion;
    /**
     * Hold the last counts reported by onStatusChanged. They are written into the OfflineMap after
     * a successful download.
     */
    public long downloadedTiles;
    public long downloadedBytes;

    public RegionDownloader(Context context, ProgressListener<OfflineRegion> listener) {
        this.context = context;
        this.readyLatch = new CountDownLatch(2);
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        this.delayHandler = new Handler(Looper.getMainLooper());
        this.downloadedTiles = 0;
        this.downloadedBytes = 0;
        this.isNewMap = true;
    }

    private void registerObserver() {
        OfflineMapsLiveData offlineMaps = OfflineMapsLiveData.getInstanceFromContext(context);
        if (offlineMaps != null) {
            offlineMaps.observeForever(this);
        }
    }

    private void unregisterObserver() {
        OfflineMapsLiveData offlineMaps = OfflineMapsLiveData.getInstanceFromContext(context);
        if (offlineMaps != null) {
            offlineMaps.removeObserver(this);
        }
    }

    private void refreshMaps() {
        OfflineMapsLiveData offlineMaps = OfflineMapsLiveData.getInstanceFromContext(context);
        if (offlineMaps != null) {
            offlineMaps.reloadOfflineMaps();
        }
    }

    public final void scheduleReload() {
        handler.post(this::refreshMaps);
    }

    public final void scheduleRegister() {
        // Clearing first drops any pending register, unregister or reload, so the latest register
        // or unregister request is the one that runs.
        handler.removeCallbacksAndMessages(null);
        handler.post(this::registerObserver);
    }

    public final void scheduleUnregister() {
        handler.removeCallbacksAndMessages(null);
        handler.post(this::unregisterObserver);
    }

    /**
     * Counts the latch down to zero from any state, releasing download even when the region was
     * never acknowledged. For example, an error before onChanged takes the count from 2 to 0. The
     * pending stall timeout is dropped first so it cannot overwrite the result.
     */
    public final void finish(DownloadResult result) {
        this.delayHandler.removeCallbacksAndMessages(null);
        this.result = result;
        while (this.readyLatch.getCount() > 0) {
            this.readyLatch.countDown();
        }
        cleanup();
    }

    /**
     * Synchronized and idempotent: the region and offlineMapId are cleared once handled, so a
     * second call does nothing.
     */
    public synchronized void cleanup() {
        if (this.offlineRegion != null) {
            this.offlineRegion.setObserver(null);
            this.offlineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE);
            this.offlineRegion.delete(new OfflineMapManager.DeleteRegionCallback());
            this.offlineRegion = null;
        }
        if (this.isNewMap && offlineMapId != null) {
            String mapId = this.offlineMapId;
            this.offlineMapId = null;
            RepositoryManager.instance(context)
                             .getOfflineMaps()
                             .deleteByIds(CollectionUtils.wrap(mapId))
                             .async((ResultListener) null);
        }
    }

    public DownloadResult download(OfflineMapsIndex mapsIndex, LatLngBounds bounds, Integer quality, OfflineMap map, OoiDetailed detailed, boolean refreshTimeSlot) {

        scheduleRegister();

        int zoomRange;
        double tileRatio = 1.0;

        // A null or non-positive quality falls back to the index's default; for example, quality 0
        // uses getDefaultTileCount(). The metadata still receives the raw quality value.
        if (quality == null || quality <= 0) {
            zoomRange = mapsIndex.getDefaultTileCount();
        } else {
            zoomRange = quality;
        }

        String offlineMapTitle;
        if (detailed != null) {
            offlineMapTitle = detailed.getTitle();
        } else {
            offlineMapTitle = MapNames.buildTitle(context, BoundsUtils.toGeoBounds(bounds));
        }

        // In this constructor, tileRatio is the minimum zoom (1.0) and zoomRange the maximum zoom,
        // with the screen density as the pixel ratio.
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(mapsIndex.getStyleUrl(),
            bounds, tileRatio, zoomRange, context.getResources().getDisplayMetrics().density);

        OfflineMapsRepository oasMaps = RepositoryManager.instance(context).getOfflineMaps();

        Bundle metadata = OfflineMapManager.buildBundle(mapsIndex, offlineMapTitle,
            BoundsUtils.toBoundingBox(bounds), quality,
            detailed != null ? RelatedOoi.builder().id(detailed.getId()).title(detailed.getTitle())
                                         .type(detailed.getType()).category(detailed.getCategory()).build() : null,
            refreshTimeSlot);

        OfflineMap current = map;
        // When no map is passed, an existing map already linked to the point of interest is
        // reused, so downloading it again updates that map rather than adding a second one.
        if (current == null && detailed != null) {
            current = oasMaps.findOfflineMapForOoi(detailed.getId()).sync();
        }

        if (current != null) {
            // Putting the existing id into the metadata gives the new item that same id, so it is
            // updated below instead of created.
            metadata.putString("id", current.getId());
        }

        OfflineMap updatedOfflineMap = oasMaps.newItem(metadata);
        if (updatedOfflineMap == null) {
            scheduleUnregister();
            return DownloadResult.DOWNLOAD_FAILED;
        }

        this.offlineMapId = updatedOfflineMap.getId();
        this.isNewMap = current == null;

        BaseRequest<OfflineMap> operation;
        if (this.isNewMap) {
            operation = oasMaps.create(updatedOfflineMap);
        } else {
            operation = oasMaps.update(updatedOfflineMap);
        }
        if (operation == null) {
            scheduleUnregister();
            return DownloadResult.DOWNLOAD_FAILED;
        }

        OfflineMap added = operation.sync();
        if (added == null) {
            scheduleUnregister();
            return DownloadResult.DOWNLOAD_FAILED;
        }

        Set<String> devices = added.getDevices();

        // Adds this device's id to the map's device set before the map is embedded in the region
        // metadata.
        devices.add(new OAX(context).util().uniqueDeviceId());

        added = added.newBuilder().devices(devices).build();

        ObjectNode json = ObjectMappers.getSharedMapper().createObjectNode()
                                       .putPOJO("offline_map", added)
                                       .putPOJO("sources", mapsIndex.getSources())
                                       .putPOJO("sources_regex", mapsIndex.getSourcesRegex())
                                       .put("user_pro_level", mapsIndex.getUserProfile().getProFeature());

        // Starts as failed so that an interrupted wait or a missing callback never reports
        // success.
        result = DownloadResult.DOWNLOAD_FAILED;

        try {
            byte[] metadataBytes = ObjectMappers.getSharedMapper().writeValueAsBytes(json);
            OfflineManager.getInstance(context).createOfflineRegion(definition, metadataBytes, this);
            // Blocks until both countdowns arrive, one from onChanged and one from
            // onStatusChanged, or until finish drains the latch.
            readyLatch.await();
        } catch (InterruptedException | JsonProcessingException e) {
            e.printStackTrace();
            finish(DownloadResult.DOWNLOAD_FAILED);
        }

        // Only a successful download writes back the tile and byte counts. If that update fails,
        // failure is returned even though the tiles were downloaded.
        if (result == DownloadResult.DOWNLOAD_SUCCESS) {
            // Stores the values last taken from getCompletedResourceCount() and getCompletedResourceSize().
            OfflineMap finalize = added.newBuilder().downloadedTiles(this.downloadedTiles)
                                       .downloadedBytes(this.downloadedBytes).build();
            BaseRequest<OfflineMap> mapBaseRequest = oasMaps.update(finalize);
            if (mapBaseRequest == null) {
                scheduleUnregister();
                return DownloadResult.DOWNLOAD_FAILED;
            }
            OfflineMap offlineMap = mapBaseRequest.sync();
            if (offlineMap == null) {
                scheduleUnregister();
                return DownloadResult.DOWNLOAD_FAILED;
            }
        }

        scheduleUnregister();
        return result;
    }

    /**
     * Reloading the offline maps lets the live data pick up the new region, so that onChanged can
     * match it.
     */
    @Override
    public void onCreate(OfflineRegion region) {
        this.offlineRegion = region;

        scheduleReload();
    }

    @Override
    public void onError(String error) {
        Logger2.log(SaveOfflineService.class.getName(), "Error creating/deleting offline region: " + error);
        finish(DownloadResult.DOWNLOAD_FAILED);
    }

    @Override
    public void onStatusChanged(OfflineRegionStatus status) {
        // Every status update cancels the pending stall timeout, so the timeout fires only after
        // 25 seconds with no further status.
        delayHandler.removeCallbacksAndMessages(null);

        if (this.listener.isCancelled()) {
            finish(DownloadResult.DOWNLOAD_CANCELLED);
            return;
        }

        downloadedTiles = status.getCompletedResourceCount();
        downloadedBytes = status.getCompletedResourceSize();
        this.listener.onProgress(status.getRequiredResourceCount(), status.getCompletedResourceCount(), status.getCompletedResourceSize());

        // Each branch that ends the download removes the observer before counting down, so later
        // status callbacks cannot count down again.
        if (status.isComplete()) {
            offlineRegion.setObserver(null);
            result = DownloadResult.DOWNLOAD_SUCCESS;
            readyLatch.countDown();
        } else if (OfflineMapManager.isRetryable(status) && status.getDownloadState() == OfflineRegion.STATE_ACTIVE) {
            // A retryable status on an active region arms a 25-second timeout. If nothing else
            // arrives, onRegionReady reports the download as a success.
            delayHandler.postDelayed(this::onRegionReady, 25000L);
        } else if (!status.isComplete() && status.getDownloadState() == OfflineRegion.STATE_INACTIVE && status.getCompletedResourceCount() < status.getRequiredResourceCount()) {
            offlineRegion.setObserver(null);
            result = DownloadResult.DOWNLOAD_FAILED;
            readyLatch.countDown();
        }
    }

    private void onRegionReady() {
        offlineRegion.setObserver(null);
        result = DownloadResult.DOWNLOAD_SUCCESS;
        readyLatch.countDown();
    }

    /**
     * Only logs. Whether the download ends is decided by the status callbacks.
     */
    @Override
    public void onError(OfflineRegionError error) {
        Logger2.log(SaveOfflineService.class.getName(), "Error downloading offline region: reason:" + error.getReason());
        Logger2.log(SaveOfflineService.class.getName(), "Error downloading offline region: message:" + error.getMessage());
    }

    /**
     * A latch count of 2 means the region has not yet been acknowledged. The first matching
     * snippet reports the region, attaches this observer, starts the download and counts down
     * once.
     */
    @Override
    public void onChanged(OfflineSnippetsState state) {
        if (state == null || offlineMapId == null || this.offlineRegion == null) {
            return;
        }
        for (OoiSnippet snippet : state.getOoiSnippets()) {
            if (offlineMapId != null &&
                offlineMapId.equals(snippet.getId()) &&
                snippet instanceof OtherSnippet) {
                OfflineMapSnippetData data = (OfflineMapSnippetData) ((OtherSnippet) snippet).getData();
                if (data.getLocalOfflineMapId() != null &&
                    Long.toString(offlineRegion.getID()).equals(data.getLocalOfflineMapId())) {
                    if (readyLatch.getCount() == 2L) {
                        this.listener.onResult(this.offlineRegion);
                        this.offlineRegion.setObserver(this);
                        this.offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
                        readyLatch.countDown();
                    }
                }
                break;
            }
        }
        // While no match has been found, another reload is posted so the state keeps refreshing
        // until the region appears.
        if (readyLatch.getCount() == 2L) {
            scheduleReload();
        }
    }

}
