package com.zendelix.showcase.offline;

import com.zendelix.sdk.OAGlide;
import com.zendelix.sdk.OAImage;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.OfflineMapsRepository;
import com.zendelix.sdk.objects.ooi.verbose.Image;

import java.io.File;

/** Puts a content's image into the image loader's disk cache, where offline screens find it. */
public class ImageDownloadTask extends OfflineTask {

    private final Image image;

    public ImageDownloadTask(OAX oax, OfflineMapsRepository repository, String ooiId, Image image) {
        super(oax, repository, ooiId);
        this.image = image;
    }

    @Override
    protected boolean download() {
        try {
            File file = OAGlide.with(oax.getContext()).downloadOnly().load(OAImage.builder(image.getId()).build()).submit().get();
            return file != null;
        } catch (Exception e) {
            return false;
        }
    }
}
