/*
 * Downloads one document of a content into that content's offline files, as OfflineTask's download
 * step.
 */
package com.zendelix.showcase.offline;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.OfflineMapsRepository;
import com.zendelix.sdk.objects.ooi.verbose.Document;

/** Saves a document of a facility. */
public class DocumentDownloadTask extends OfflineTask {

    private final Document document;

    public DocumentDownloadTask(OAX oax, OfflineMapsRepository repository, String ooiId, Document document) {
        super(oax, repository, ooiId);
        this.document = document;
    }

    @Override
    protected boolean download() {
        // Stored under "document_" plus the document id, e.g. "document_7"; returns what
        // downloadTo returns.
        return downloadTo(document.getUrl(), offlineFile(oax.getContext(), ooiId, "document_" + document.getId()));
    }
}
