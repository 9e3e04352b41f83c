/*
 * Downloads one point of interest into the offline-maps repository and fetches the offline content
 * it needs, blocking on each request with sync(). For tours and tracks, when a network is
 * available, it also downloads a navigation blob. That blob is built from a routing profile and
 * speed taken from the category tree, or else from the tour's own path. After the point of
 * interest is stored, the result is posted to the listener on the main thread. An
 * OfflineTaskCollector then gathers follow-up tasks, and each is checked with limited retries
 * before a repository sync is requested. Any failure or cancellation removes the partial download
 * through deleteDownload, which relies on ooiId having been set by download.
 */
package com.zendelix.showcase.offline;

import android.os.Handler;
import android.os.Looper;

import routing.PathRouting;
import routing.SourceExtensions;
import app.offline.OfflineTaskCollector;
import app.offline.ProgressListener;

import com.zendelix.sdk.utils.ConnectivityUtils;

import com.zendelix.navigation.NavigationUtils;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.filter.FilterQuery;
import com.zendelix.sdk.api.navigation.NavigationQuery;
import com.zendelix.sdk.api.sync.OfflineMapsRepository;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.objects.category.CategoryTree;
import com.zendelix.sdk.objects.geojson.edit.TourPath;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;
import com.zendelix.sdk.utils.extensions.CategoryTreeExtensionsKt;
import com.zendelix.showcase.OAApplication;

import java.util.Queue;

import kotlin.Pair;

import app.offline.OfflineMapsIndex;
import logging.Logger2;
import deeplink.AppFeatureSet;

public class OoiDownloader {

    public final OAX oax;
    public final OfflineMapsIndex offlineMapsIndex;
    public final OfflineMapsRepository repository;
    public final ProgressListener<OoiDetailed> listener;
    /**
     * Bound to the main looper, so the listener callbacks posted by postResult and postProgress
     * run on the main thread whichever thread calls download.
     */
    public final Handler handler;

    /**
     * Both fields are filled at the start of download and read later by deleteDownload and
     * notifyResult.
     */
    public String ooiId;
    public OoiDetailed ooi;

    public OoiDownloader(OAX oax, OfflineMapsIndex mapsIndex, ProgressListener<OoiDetailed> listener) {
        this.oax = oax;
        this.offlineMapsIndex = mapsIndex;
        this.repository = RepositoryManager.instance(oax.getContext()).getOfflineMaps();
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns DOWNLOAD_FAILED, DOWNLOAD_CANCELLED or DOWNLOAD_SUCCESS, and deletes the stored
     * point of interest before every non-success return.
     */
    public MapDownloadTask.DownloadResult download(String ooiId, boolean refreshTimeSlot) {
        this.ooiId = ooiId;
        this.ooi = repository.relatedOois().download(this.ooiId).sync();

        if (this.ooi == null) {
            deleteDownload();
            return MapDownloadTask.DownloadResult.DOWNLOAD_FAILED;
        }

        // Only tours and tracks get a navigation blob. When there is no network this whole block
        // is skipped, which is not treated as a failure.
        if (ooi.getType() == OoiType.TOUR || ooi.getType() == OoiType.TRACK) {
            if (ConnectivityUtils.isNetworkAvailable(oax.getContext())) {
                CategoryTree tree = oax.routing().loadTree(ooi.getType()).sync();
                if (tree == null) {
                    deleteDownload();
                    return MapDownloadTask.DownloadResult.DOWNLOAD_FAILED;
                }

                // The node found under the point of interest's category id supplies the default
                // speed and routing profile. If no node is found, both stay null and the path
                // fallback below is used.
                CategoryTree subTree = CategoryTreeExtensionsKt.findCategory(tree, ooi.getCategory().getId());
                Double speed = null;
                String routingProfile = null;
                TourPath tourPath = null;

                if (subTree != null) {
                    speed = subTree.getRouting().getSpeed().getDefault();
                    routingProfile = subTree.getRouting().getRoutingProfile();
                }

                // The path is consulted when either value is missing. For example, a category with
                // a profile but no default speed still switches both values to the pair returned
                // by PathRouting.
                if (speed == null || routingProfile == null) {
                    if (ooi.getType() == OoiType.TRACK) {
                        tourPath = ((Track) ooi).getPath();
                    } else if (ooi.getType() == OoiType.TOUR) {
                        tourPath = ((Tour) ooi).getPath();
                    }
                    if (tourPath != null) {
                        Pair<String, Double> fallback = PathRouting.routingSpeedAndProfile(tourPath);
                        routingProfile = fallback.getFirst();
                        speed = fallback.getSecond();
                    }
                }

                if (speed == null || routingProfile == null) {
                    Logger2.log("BlockingOoiDownloader", "Failed to get routingSpeed and routingProfile from category or tourPath.");
                    deleteDownload();
                    return MapDownloadTask.DownloadResult.DOWNLOAD_FAILED;
                }

                final boolean hasPro;

                AppFeatureSet featureSet = OAApplication.getFeatureSet(oax.getContext());
                if (featureSet != null) {
                    hasPro = featureSet.isManualSegmentsEnabled();
                } else {
                    hasPro = false;
                }

                // The sources come from the offline maps index, so routing works against the maps
                // held offline.
                NavigationQuery.Builder navBuilder = NavigationQuery.builder()
                                                                    .sources(SourceExtensions.toSources(offlineMapsIndex))
                                                                    .profile(routingProfile)
                                                                    .speed(speed)
                                                                    .enableManualSegments(!hasPro)
                                                                    .fallbackLanguageCode(NavigationUtils.fallbackLanguage(oax.getContext()));

                FilterQuery.QuantityFormat quantityFormat = NavigationUtils.navigationQuantityFormat(oax.getContext());
                // A quantity format is set only when one is available; otherwise the builder keeps
                // its own default.
                if (quantityFormat != null) {
                    navBuilder.quantityFormat(quantityFormat);
                }

                NavigationQuery ooiNavigationQuery = navBuilder.build();
                Boolean success = repository.relatedOois().downloadNavigationBlob(ooi.getId(), ooiNavigationQuery).sync();
                // Comparing against Boolean.TRUE treats both a null result and false as failure.
                if (success != Boolean.TRUE) {
                    deleteDownload();
                    return MapDownloadTask.DownloadResult.DOWNLOAD_FAILED;
                }
            }
        }

        // Posted before the offline tasks run, so the listener receives the point of interest even
        // if a later task fails.
        postResult();

        OfflineTaskCollector collector = new OfflineTaskCollector(oax, repository);
        ooi.apply(collector);

        Queue<OfflineTask> tasks = collector.getTasks();

        if (tasks.isEmpty()) {
            // Nothing to do
        } else if (refreshTimeSlot) {
            // The total is fixed before the loop, and progress reports total minus the tasks still
            // queued. For example, with 4 tasks and 3 left after a successful poll, it posts 1 of
            // 4. A requeued task posts no progress because of the continue.
            long total = tasks.size();

            while (!tasks.isEmpty()) {
                // Cancellation is checked before each poll, so a cancelled run stops between tasks
                // and removes what was stored.
                if (this.listener.isCancelled()) {
                    deleteDownload();
                    return MapDownloadTask.DownloadResult.DOWNLOAD_CANCELLED;
                }
                OfflineTask poll = tasks.poll();

                if (poll != null && poll.getResult() != MapDownloadTask.DownloadResult.DOWNLOAD_SUCCESS) {
                    // A failed task is queued again until it has been tried more than once
                    if (poll.getAttempts() <= 1) {
                        tasks.add(poll);
                        continue;
                    } else {
                        deleteDownload();
                        return MapDownloadTask.DownloadResult.DOWNLOAD_FAILED;
                    }
                }
                postProgress(total, total - tasks.size(), -1L);
            }
        } else if (collector.getPrimaryTask() != null) {
            if (this.listener.isCancelled()) {
                deleteDownload();
                return MapDownloadTask.DownloadResult.DOWNLOAD_CANCELLED;
            }
            OfflineTask poll = collector.getPrimaryTask();

            // A failed primary task is run again until it has been tried more than once.
            while (poll != null && poll.getResult() != MapDownloadTask.DownloadResult.DOWNLOAD_SUCCESS) {
                if (poll.getAttempts() > 1) {
                    deleteDownload();
                    return MapDownloadTask.DownloadResult.DOWNLOAD_FAILED;
                }
            }

            postProgress(1, 1, -1L);
        }

        // Requested only on the success path, after every task check has passed.
        RepositoryManager.instance(oax.getContext()).requestSync(Repository.Type.OFFLINE_MAPS);
        return MapDownloadTask.DownloadResult.DOWNLOAD_SUCCESS;
    }

    private void notifyResult() {
        this.listener.onResult(this.ooi);
    }

    private void notifyProgress(long requiredCount, long completedCount, long completedBytes) {
        this.listener.onProgress(requiredCount, completedCount, completedBytes);
    }

    public void deleteDownload() {
        repository.relatedOois().delete(ooiId);
    }

    public OoiDetailed getOoi() {
        return ooi;
    }

    /**
     * notifyResult reads this.ooi when the posted runnable runs on the main thread, not when
     * postResult is called.
     */
    public final void postResult() {
        handler.post(this::notifyResult);
    }

    public final void postProgress(long required, long completed, long bytes) {
        handler.post(() -> notifyProgress(required, completed, bytes));
    }

}
