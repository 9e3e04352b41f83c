/*
 * Visits a detailed object of interest and builds the queue of media downloads needed to keep it
 * offline. Each typed handle overload funnels into addTasks, which queues one ImageDownloadTask
 * per image, followed directly by an AudioDownloadTask when that image carries valid audio, and
 * remembers the primary image's task. Facility also queues a DocumentDownloadTask per document
 * with a URL, while Image and Document add nothing. The queue and primary task accumulate across
 * calls, and a caller reads them through getTasks and getPrimaryTask after visiting.
 */
package app.offline;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.OfflineMapsRepository;
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet;
import com.zendelix.sdk.objects.ooi.verbose.AccessibilityReport;
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport;
import com.zendelix.sdk.objects.ooi.verbose.Basket;
import com.zendelix.sdk.objects.ooi.verbose.Challenge;
import com.zendelix.sdk.objects.ooi.verbose.Comment;
import com.zendelix.sdk.objects.ooi.verbose.Condition;
import com.zendelix.sdk.objects.ooi.verbose.CrossCountrySkiRun;
import com.zendelix.sdk.objects.ooi.verbose.CustomPage;
import com.zendelix.sdk.objects.ooi.verbose.Document;
import com.zendelix.sdk.objects.ooi.verbose.Event;
import com.zendelix.sdk.objects.ooi.verbose.Facility;
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy;
import com.zendelix.sdk.objects.ooi.verbose.Guide;
import com.zendelix.sdk.objects.ooi.verbose.Hut;
import com.zendelix.sdk.objects.ooi.verbose.Image;
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage;
import com.zendelix.sdk.objects.ooi.verbose.LandingPage;
import com.zendelix.sdk.objects.ooi.verbose.Literature;
import com.zendelix.sdk.objects.ooi.verbose.Lodging;
import com.zendelix.sdk.objects.ooi.verbose.MountainLift;
import com.zendelix.sdk.objects.ooi.verbose.Offer;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedAction;
import com.zendelix.sdk.objects.ooi.verbose.Organization;
import com.zendelix.sdk.objects.ooi.verbose.Poi;
import com.zendelix.sdk.objects.ooi.verbose.Region;
import com.zendelix.sdk.objects.ooi.verbose.SkiResort;
import com.zendelix.sdk.objects.ooi.verbose.SkiRun;
import com.zendelix.sdk.objects.ooi.verbose.SledgingTrack;
import com.zendelix.sdk.objects.ooi.verbose.SnowShoeingTrack;
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup;
import com.zendelix.sdk.objects.ooi.verbose.Story;
import com.zendelix.sdk.objects.ooi.verbose.Task;
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.sdk.objects.ooi.verbose.Webcam;
import com.zendelix.sdk.objects.ooi.verbose.WinterHikingTrack;
import com.zendelix.showcase.offline.AudioDownloadTask;
import com.zendelix.showcase.offline.DocumentDownloadTask;
import com.zendelix.showcase.offline.ImageDownloadTask;
import com.zendelix.showcase.offline.OfflineTask;

import java.util.LinkedList;
import java.util.Queue;

public class OfflineTaskCollector implements OoiDetailedAction {

    private final OAX oax;
    private final OfflineMapsRepository repository;

    /**
     * FIFO in insertion order, so for images A (primary, with valid audio) and B the queue holds
     * image A, audio A, image B; nothing is ever removed from it in this class.
     */
    private final Queue<OfflineTask> tasks;

    /**
     * Null until an image with the IS_PRIMARY relation is seen; it is the same object that sits in
     * the queue, and a later primary image replaces an earlier one.
     */
    private OfflineTask primaryTask;

    /**
     * The SDK handle and repository are handed unchanged to every task this collector creates.
     */
    public OfflineTaskCollector(OAX oax, OfflineMapsRepository repository) {
        this.oax = oax;
        this.repository = repository;
        this.tasks = new LinkedList<>();
    }

    /**
     * Public so callers can queue an object's images directly without dispatch; getImages must
     * return a non-null list, and an empty one adds nothing and leaves primaryTask untouched.
     */
    public final void addTasks(OoiDetailed ooiDetailed) {
        if (!ooiDetailed.getImages().isEmpty()) {
            for (Image image : ooiDetailed.getImages()) {
                ImageDownloadTask task = new ImageDownloadTask(oax, repository, ooiDetailed.getId(), image);
                tasks.add(task);

                // Assigned after the task is queued, so the primary task is always also in the
                // queue; with two primary images the last one wins.
                if (image.hasRelation(ImageSnippet.Relation.IS_PRIMARY)) {
                    primaryTask = task;
                }

                // getAudioInfo is checked for null before isValid is called on it; an image with
                // missing or invalid audio gets only its image task.
                if (image.getAudioInfo() != null && image.getAudioInfo().isValid()) {
                    AudioDownloadTask audioDownloadTask = new AudioDownloadTask(oax, repository, ooiDetailed.getId(), image);
                    tasks.add(audioDownloadTask);
                }
            }
        }
    }

    /**
     * Every overload from here to the end, except those for Image, Facility and Document, only
     * forwards to addTasks.
     */
    @Override
    public void handle(Tour ooiDetailed) {
        addTasks(ooiDetailed);
    }

    @Override
    public void handle(Track ooiDetailed) {
        addTasks(ooiDetailed);
    }

    @Override
    public void handle(Poi ooiDetailed) {
        addTasks(ooiDetailed);
    }

    @Override
    public void handle(Webcam ooiDetailed) {
        addTasks(ooiDetailed);
    }

    @Override
    public void handle(Gastronomy ooiDetailed) {
        addTasks(ooiDetailed);
    }

    @Override
    public void handle(Region ooiDetailed) {
        addTasks(ooiDetailed);
    }

    /**
     * An Image visited on its own queues nothing, so images are fetched only as part of their
     * owning object.
     */
    @Override
    public void handle(Image image) {
        // no-op
    }

    @Override
    public void handle(AvalancheReport avalancheReport) {
        addTasks(avalancheReport);
    }

    @Override
    public void handle(AccessibilityReport accessibilityReport) {
        addTasks(accessibilityReport);
    }

    @Override
    public void handle(Comment comment) {
        addTasks(comment);
    }

    @Override
    public void handle(Condition condition) {
        addTasks(condition);
    }

    @Override
    public void handle(Event event) {
        addTasks(event);
    }

    @Override
    public void handle(Lodging lodging) {
        addTasks(lodging);
    }

    @Override
    public void handle(Offer offer) {
        addTasks(offer);
    }

    @Override
    public void handle(Story story) {
        addTasks(story);
    }

    @Override
    public void handle(SkiResort skiResort) {
        addTasks(skiResort);
    }

    @Override
    public void handle(Literature literature) {
        addTasks(literature);
    }

    @Override
    public void handle(Basket basket) {
        addTasks(basket);
    }

    @Override
    public void handle(Hut hut) {
        addTasks(hut);
    }

    @Override
    public void handle(User user) {
        addTasks(user);
    }

    @Override
    public void handle(Guide guide) {
        addTasks(guide);
    }

    @Override
    public void handle(CustomPage customPage) {
        addTasks(customPage);
    }

    @Override
    public void handle(LandingPage landingPage) {
        addTasks(landingPage);
    }

    @Override
    public void handle(KnowledgePage knowledgePage) {
        addTasks(knowledgePage);
    }

    @Override
    public void handle(Organization organization) {
        addTasks(organization);
    }

    /**
     * Image tasks for the facility are queued before its document tasks.
     */
    @Override
    public void handle(Facility facility) {
        addTasks(facility);

        if (!facility.getDocuments().isEmpty()) {
            for (Document document : facility.getDocuments()) {
                // Documents with a null or empty URL are skipped, so a facility with three
                // documents of which one lacks a URL gets two document tasks.
                if (document.getUrl() != null && !document.getUrl().isEmpty()) {
                    tasks.add(new DocumentDownloadTask(oax, repository, facility.getId(), document));
                }
            }
        }
    }

    /**
     * As with Image, a standalone Document queues nothing; documents are collected only through a
     * Facility.
     */
    @Override
    public void handle(Document document) {
        // no-op
    }

    @Override
    public void handle(Task task) {
        addTasks(task);
    }

    @Override
    public void handle(Challenge challenge) {
        addTasks(challenge);
    }

    @Override
    public void handle(SocialGroup socialGroup) {
        addTasks(socialGroup);
    }

    @Override
    public void handle(TeamActivity teamActivity) {
        addTasks(teamActivity);
    }

    @Override
    public void handle(CrossCountrySkiRun crossCountrySkiRun) {
        addTasks(crossCountrySkiRun);
    }

    @Override
    public void handle(MountainLift mountainLift) {
        addTasks(mountainLift);
    }

    @Override
    public void handle(SkiRun skiRun) {
        addTasks(skiRun);
    }

    @Override
    public void handle(SledgingTrack sledgingTrack) {
        addTasks(sledgingTrack);
    }

    @Override
    public void handle(SnowShoeingTrack snowShoeingTrack) {
        addTasks(snowShoeingTrack);
    }

    @Override
    public void handle(WinterHikingTrack winterHikingTrack) {
        addTasks(winterHikingTrack);
    }

    /**
     * Returns the live queue, not a copy, so polling it from outside drains the collector's own
     * list.
     */
    public Queue<OfflineTask> getTasks() {
        return tasks;
    }

    /**
     * Null when no visited object had a primary image.
     */
    public OfflineTask getPrimaryTask() {
        return primaryTask;
    }
}
