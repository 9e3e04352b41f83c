/*
 * Downloads the audio of one image of a content into that content's offline files, as
 * OfflineTask's download step.
 */
package com.zendelix.showcase.offline;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.OfflineMapsRepository;
import com.zendelix.sdk.objects.ooi.verbose.Image;

/** Saves the audio guide of a content's image. */
public class AudioDownloadTask extends OfflineTask {

    private final Image image;

    public AudioDownloadTask(OAX oax, OfflineMapsRepository repository, String ooiId, Image image) {
        super(oax, repository, ooiId);
        this.image = image;
    }

    @Override
    protected boolean download() {
        // Stored under "audio_" plus the image id, e.g. image 7 gives "audio_7".
        return downloadTo(image.getAudioInfo().getUrl(), offlineFile(oax.getContext(), ooiId, "audio_" + image.getId()));
    }
}
