/*
 * Runs one background download of either a map region or a single OOI together with the map tiles
 * around it, reporting progress and the outcome through a DownloadNotifier. The constructor
 * subscribes to the shared UserMapsLiveData and releases readyLatch when the first
 * RepositoryStatus arrives. doInBackground waits on that latch, picks an OfflineMapsIndex from the
 * status, and branches on downloadType. Each branch runs a RegionDownloader whose progress is
 * offset by a tile count, then lets a TileCounter carry the progress bar past the downloaded
 * total. onPostExecute and onCancelled send analytics events keyed on ooiType or mapName and pass
 * the final result to the notifier.
 */
package com.zendelix.showcase.offline;

import app.offline.OfflineMapsIndex;
import app.offline.RepositoryStatus;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.Observer;

import app.detail.UserMapsLiveData;
import app.offline.ProgressListener;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.zendelix.navigation.R;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.offlinemap.OfflineMap;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.project.map.BaseMap;
import com.zendelix.showcase.AnalyticsFacade;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import mymap.BoundingBoxFactory;
import logging.Logger2;
import tiles.TileCountListener;
import tiles.TileCounter;
import metrics.TimeMetrics;
import geo.BoundsConverter;

/**
 * Helper class to download maps in the background with progress
 * notification.
 */
public class MapDownloadTask extends AsyncTask<Object, Object, MapDownloadTask.DownloadResult> {

    /**
     * Chooses the branch in doInBackground and so how the input array is read: MAP expects a
     * LatLngBounds and an optional Integer zoom, while OOI expects an id and a Boolean media flag.
     */
    public enum DownloadType {
        MAP, OOI
    }

    /**
     * Download result base types.
     */
    public enum DownloadResult {
        DOWNLOAD_FAILED,
        DOWNLOAD_CANCELLED,
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FAILED_ALREADY_SAVED,
    }

    /**
     * Lifecycle callbacks that each receive the DownloadState; addListener hands them to the
     * notifier, which holds the registrations.
     */
    public interface DownloadListener {
        void onQueued(final DownloadState downloadState);

        void onStarted(final DownloadState downloadTask);

        void onPaused(final DownloadState downloadState);

        void onCompleted(final DownloadState downloadState);
    }

    public final DownloadType downloadType;
    /**
     * Set from the chosen map's title in downloadMaps and left null for OOI downloads; together
     * with ooiType it decides which analytics event the completion callbacks send.
     */
    public String mapName = null;
    /**
     * Filled in when the OOI downloader delivers its result, and checked before mapName so that
     * OOI downloads are tracked as OOI events.
     */
    public OoiType ooiType = null;
    /**
     * Set in doInBackground after the latch wait, so the time spent waiting for the repository
     * status is not part of getElapsedTime.
     */
    public long startTime = 0;
    /**
     * Written by the LiveData observer and read in doInBackground after readyLatch.await; it is
     * still null if no status arrived within the wait.
     */
    public RepositoryStatus resolver;

    public final OAX sdk;
    public final DownloadNotifier notifier;

    /**
     * Loaded only when a map id is passed as input[0]; its config name and style steer map
     * selection, and its id labels notifications.
     */
    public OfflineMap offlineMap;
    /**
     * Count of one, released by the first LiveData change, so doInBackground can block until
     * resolver is set.
     */
    public final CountDownLatch readyLatch;
    public final UserMapsLiveData mapsLiveData;

    /**
     * observeForever has to be called on the main thread, so the task must be built there; the
     * observer removes itself on its first change, so only one status is taken.
     */
    public MapDownloadTask(final OAX sdk, final DownloadType downloadType) {
        this.sdk = sdk;
        this.downloadType = downloadType;
        this.notifier = new DownloadNotifier(sdk.getContext(), this);

        final Application application = (Application) sdk.getContext().getApplicationContext();
        this.readyLatch = new CountDownLatch(1);
        this.mapsLiveData = UserMapsLiveData.FACTORY.getInstance(application);
        this.mapsLiveData.observeForever(new Observer<RepositoryStatus>() {
            @Override
            public void onChanged(RepositoryStatus resolver) {
                mapsLiveData.removeObserver(this);
                MapDownloadTask.this.resolver = resolver;
                readyLatch.countDown();
            }
        });
    }

    /**
     * input[0] is a stored map id or null; the remaining elements depend on downloadType.
     */
    @Override
    public DownloadResult doInBackground(final Object... input) {
        final String mapId = (String) input[0];

        // With no id the stored-map lookup is skipped, and selection falls through to the selected
        // or default map.
        if (mapId != null) {
            this.offlineMap = RepositoryManager.instance(sdk.getContext()).getOfflineMaps().load(mapId).sync();
            if (this.offlineMap == null || this.offlineMap.getMapConfig() == null) {
                return DownloadResult.DOWNLOAD_FAILED;
            }
        }

        // If the 10 second wait times out or is interrupted, execution goes on with whatever
        // resolver holds; a null resolver leaves mapsIndex null and yields DOWNLOAD_FAILED below.
        try {
            readyLatch.await(10, TimeUnit.SECONDS);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }

        startTime = System.currentTimeMillis();

        // Map choice order: first the config's name with its style, then the name with a null
        // style, then the user's selected map if it is downloadable, and last the default map. For
        // example, a config whose style has no entry but whose name does resolves at the second
        // step.
        OfflineMapsIndex mapsIndex = null;
        if (resolver != null) {
            if (offlineMap != null && offlineMap.getMapConfig() != null) {
                mapsIndex = resolver.findMap(sdk.getContext(), offlineMap.getMapConfig().getName(), offlineMap.getMapConfig().getStyle());

                if (mapsIndex == null) {
                    mapsIndex = resolver.findMap(sdk.getContext(), offlineMap.getMapConfig().getName(), null);
                }
            }

            if (mapsIndex == null) {
                mapsIndex = resolver.getSelectedMap(sdk.getContext());
                if (mapsIndex == null || !mapsIndex.isDownloadable()) {
                    mapsIndex = resolver.getDefaultMap(sdk.getContext());
                }
            }
        }

        if (mapsIndex == null) {
            return DownloadResult.DOWNLOAD_FAILED;
        }

        switch (downloadType) {
            case MAP:
                return downloadMaps(input, mapsIndex);
            case OOI:
                return downloadOoi(input, mapsIndex);
        }

        return isCancelled() ? DownloadResult.DOWNLOAD_CANCELLED : DownloadResult.DOWNLOAD_FAILED;
    }

    /**
     * input[1] must be a non-empty LatLngBounds; otherwise an IllegalArgumentException is thrown,
     * not a result returned.
     */
    private DownloadResult downloadMaps(final Object[] input, final OfflineMapsIndex mapsIndex) {
        final LatLngBounds latLngBounds = (LatLngBounds) input[1];
        if (latLngBounds == null || latLngBounds.isEmptySpan()) {
            throw new IllegalArgumentException("latLngBounds must not be null or empty");
        }

        Integer maxZoom = null;
        // A third element that is not an Integer is ignored, leaving maxZoom null, which then
        // counts as full detail, the same as -1.
        if (input.length > 2) {
            if (input[2] instanceof Integer) {
                maxZoom = (Integer) input[2];
            }
        }

        mapName = mapsIndex.getMap().getTitle();

        final boolean fullDetails = maxZoom == null || maxZoom == -1;
        AnalyticsFacade.trackMapOptions(mapName, mapsIndex.getMap().getMapType() == BaseMap.MapType.RASTER, fullDetails);

        /* Count tiles */
        final Context context = sdk.getContext();
        // Tiles are counted for the same bounds before downloading, with setBounds taking north,
        // east, south and west; tileCount then offsets the region progress.
        final TileCounter tileCounter = new TileCounter(context);
        tileCounter.setBounds(latLngBounds.getLatNorth(), latLngBounds.getLonEast(),
                              latLngBounds.getLatSouth(), latLngBounds.getLonWest());
        final int tileCount = tileCounter.countTiles();

        // These carry the last region totals from the download callbacks to the later tile-counter
        // callbacks; an AtomicLong is used because captured locals must be effectively final.
        final AtomicLong progressBase = new AtomicLong(0);
        final AtomicLong sizeBase = new AtomicLong(0);

        final Context downloadContext = sdk.getContext();
        final RegionDownloader regionDownloader = new RegionDownloader(
                downloadContext,
                new ProgressListener<OfflineRegion>() {
                    @Override
                    public void onProgress(final long current, final long max, final long size) {
                        if (!isCancelled()) {
                            // Example: with tileCount 200 and region progress 50 of 500, the
                            // notifier shows 250 of 500, and progressBase becomes 500, the larger
                            // of max and current.
                            notifier.updateProgress(tileCount + current, max, size);
                            progressBase.set(Math.max(max, current));
                            sizeBase.set(size);
                        }
                    }

                    @Override
                    public void onResult(final OfflineRegion region) {
                        if (!isCancelled()) {
                            notifier.showNotification(offlineMap != null ? offlineMap.getId() : null,
                                                      null,
                                                      region.getID(), sdk.getContext().getString(R.string.downloading_map), null);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return MapDownloadTask.this.isCancelled();
                    }
                });

        final DownloadResult result = regionDownloader.download(mapsIndex,
                                                                latLngBounds,
                                                                maxZoom,
                                                                offlineMap,
                                                                null,
                                                                fullDetails);

        // A result other than success cleans up the partial region and is returned unchanged, so a
        // cancelled result passes through as it is.
        if (result != DownloadResult.DOWNLOAD_SUCCESS) {
            regionDownloader.cleanup();
            return result;
        }

        // Only after a successful, uncancelled download does calculate run, pushing further
        // progress through this listener.
        if (!isCancelled()) {
            tileCounter.setListener(new TileCountListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(final int count) {
                    // Progress carries on from the region total: with progressBase 500, tileCount
                    // 200 and count 50, the bar shows 550 of 700, and the size grows by 10 * 1000
                    // per counted tile, adding 500000 for 50 tiles.
                    final long currentProgress = progressBase.get() + count;
                    final long totalProgress = progressBase.get() + tileCount;
                    final long totalSize = sizeBase.get() + (10 * 1000 * count);

                    notifier.updateProgress(currentProgress, totalProgress, totalSize);
                }

                @Override
                public void onFinish() {
                }

                @Override
                public boolean isCancelled() {
                    return MapDownloadTask.this.isCancelled();
                }
            });

            tileCounter.calculate();
        }

        return result;
    }

    /**
     * input[2] is unboxed straight away, so a null media flag throws NullPointerException before
     * the id check runs.
     */
    private DownloadResult downloadOoi(final Object[] input, final OfflineMapsIndex mapsIndex) {
        final String id = (String) input[1];
        final boolean includeMedia = (Boolean) input[2];

        if (id == null) {
            throw new IllegalArgumentException("id must not be null");
        }

        // On its result the listener records ooiType for analytics and shows a notification whose
        // subtitle depends on includeMedia.
        final OoiDownloader ooiDetailedDownloader = new OoiDownloader(sdk, mapsIndex, new ProgressListener<OoiDetailed>() {
            @Override
            public void onResult(OoiDetailed ooiDetailed) {
                if (!isCancelled()) {
                    ooiType = ooiDetailed.getType();
                    AnalyticsFacade.trackOoiShare(ooiType);

                    if (!includeMedia) {
                        notifier.showNotification(offlineMap != null ? offlineMap.getId() : null,
                                                  ooiDetailed.getId(),
                                                  -1, sdk.getContext().getString(R.string.download),
                                                  sdk.getContext().getString(R.string.preparing));
                    } else {
                        notifier.showNotification(offlineMap != null ? offlineMap.getId() : null,
                                                  ooiDetailed.getId(),
                                                  -1, sdk.getContext().getString(R.string.download),
                                                  sdk.getContext().getString(R.string.downloading_media));
                    }
                }
            }

            @Override
            public void onProgress(long l, long l1, long l2) {
                if (!isCancelled()) {
                    notifier.updateProgress(l, l1, l2);
                }
            }

            @Override
            public boolean isCancelled() {
                return MapDownloadTask.this.isCancelled();
            }
        });

        final DownloadResult result = ooiDetailedDownloader.download(id, includeMedia);

        // A failed OOI download is deleted before its result is returned.
        if (result != DownloadResult.DOWNLOAD_SUCCESS) {
            ooiDetailedDownloader.deleteDownload();
            return result;
        }

        final OoiDetailed ooiDetailed = ooiDetailedDownloader.getOoi();

        // An OOI with an empty span, such as a single point, gets padding of 1000 so that the tile
        // region has an area to download.
        BoundingBox ooiBoundingBox = BoundingBoxFactory.fromOoi(ooiDetailed);
        if (ooiBoundingBox.isEmptySpan()) {
            ooiBoundingBox = ooiBoundingBox.newBuilder()
                    .padding(1000)
                    .build();
        }

        // An invalid box is logged as JSON and ends the task as failed; if serialization fails,
        // only a stack trace is printed, and the result is still DOWNLOAD_FAILED.
        if (!ooiBoundingBox.isValid()) {
            try {
                Logger2.warn(getClass().getName(), "Calculated invalid bbox: " +
                                                      ObjectMappers.getSharedMapper().writeValueAsString(ooiBoundingBox));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            return DownloadResult.DOWNLOAD_FAILED;
        }

        // The OOI box is converted to Mapbox bounds so that it can feed the same tile counting and
        // region download used for maps.
        final LatLngBounds latLngBounds = BoundsConverter.toLatLngBounds(ooiBoundingBox);

        /* Count tiles */
        final Context context = sdk.getContext();
        final TileCounter tileCounter = new TileCounter(context);
        tileCounter.setBounds(latLngBounds.getLatNorth(), latLngBounds.getLonEast(),
                              latLngBounds.getLatSouth(), latLngBounds.getLonWest());
        final int tileCount = tileCounter.countTiles();

        final AtomicLong progressBase = new AtomicLong(0);
        final AtomicLong sizeBase = new AtomicLong(0);

        final Context downloadContext = sdk.getContext();
        final RegionDownloader regionDownloader = new RegionDownloader(
                downloadContext,
                new ProgressListener<OfflineRegion>() {
                    @Override
                    public void onProgress(final long current, final long max, final long size) {
                        if (!isCancelled()) {
                            // The same offsetting as in downloadMaps applies: tileCount is added
                            // to current, and progressBase keeps the larger of max and current for
                            // the tile counter.
                            notifier.updateProgress(tileCount + current, max, size);
                            progressBase.set(Math.max(max, current));
                            sizeBase.set(size);
                        }
                    }

                    @Override
                    public void onResult(final OfflineRegion region) {
                        if (!isCancelled()) {
                            // Unlike the map path, this notification carries the OOI id, so it is
                            // tied to the OOI as well as the region.
                            notifier.showNotification(offlineMap != null ? offlineMap.getId() : null, ooiDetailed.getId(),
                                                      region.getID(), sdk.getContext().getString(R.string.download),
                                                      sdk.getContext().getString(R.string.downloading_map));
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return MapDownloadTask.this.isCancelled();
                    }
                });

        // Always downloads at full detail with no max zoom, for the region of this OOI.
        final DownloadResult subResult = regionDownloader.download(mapsIndex, latLngBounds, null, offlineMap, ooiDetailed, true);

        // On a region failure both the OOI download and the partial region are removed, whereas
        // the map path only cleans up the region.
        if (subResult != DownloadResult.DOWNLOAD_SUCCESS) {
            ooiDetailedDownloader.deleteDownload();
            regionDownloader.cleanup();
            return subResult;
        }

        // Tile counting runs only when the region download succeeded and the task was not
        // cancelled in the meantime.
        if (!isCancelled()) {
            tileCounter.setListener(new TileCountListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(final int count) {
                    // Counts are offset from progressBase, the size from sizeBase.
                    final long currentProgress = progressBase.get() + count;
                    final long totalProgress = progressBase.get() + tileCount;
                    // The size estimate adds 10 * 1000 per counted tile on top of the last
                    // reported region size.
                    final long totalSize = sizeBase.get() + (10 * 1000 * count);

                    notifier.updateProgress(currentProgress, totalProgress, totalSize);
                }

                @Override
                public void onFinish() {
                }

                @Override
                public boolean isCancelled() {
                    return MapDownloadTask.this.isCancelled();
                }
            });

            tileCounter.calculate();
        }

        return subResult;
    }

    /**
     * Analytics are sent only on success, with an OOI select event preferred over a map select
     * event; a null result is reported as DOWNLOAD_FAILED.
     */
    @Override
    public void onPostExecute(final DownloadResult result) {
        if (result == DownloadResult.DOWNLOAD_SUCCESS) {
            if (ooiType != null) {
                AnalyticsFacade.trackOoiSelect(ooiType, getElapsedTime());
            } else if (mapName != null) {
                AnalyticsFacade.trackMapSelect(mapName, getElapsedTime());
            }
        }

        notifier.notifyResult(result != null ? result : DownloadResult.DOWNLOAD_FAILED);
    }

    /**
     * Cancellation records view events rather than select events, using the same OOI-before-map
     * order; a null result is again reported as DOWNLOAD_FAILED.
     */
    @Override
    public void onCancelled(final DownloadResult result) {
        if (ooiType != null) {
            AnalyticsFacade.trackOoiView(ooiType, getElapsedTime());
        } else if (mapName != null) {
            AnalyticsFacade.trackMapView(mapName, getElapsedTime());
        }

        notifier.notifyResult(result != null ? result : DownloadResult.DOWNLOAD_FAILED);
    }

    /**
     * The elapsed time runs from startTime, which is set in doInBackground, to now, and
     * TimeMetrics converts the milliseconds to seconds.
     */
    public final double getElapsedTime() {
        return TimeMetrics.getInstance().toSeconds(System.currentTimeMillis() - startTime);
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    /**
     * Despite its name, this returns the notifier's DownloadState rather than the task itself.
     */
    public DownloadState getDownloadTask() {
        return notifier.getState();
    }

    /**
     * Registration is delegated to the notifier, so listeners live on the notifier rather than on
     * this task.
     */
    public void addListener(final DownloadListener downloadListener) {
        notifier.register(downloadListener);
    }
}
