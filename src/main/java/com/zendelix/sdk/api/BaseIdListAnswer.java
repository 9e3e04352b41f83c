/*
 * Holds one block of bare id objects with the paging counts. Missing counts get defaults, and the
 * id strings are pulled out of the objects on each call.
 */
package com.zendelix.sdk.api;

import com.zendelix.sdk.objects.IdObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer of bare ids with the paging counts: numFound over all blocks, the block's startIndex
 * and how many remain after it.
 */
public class BaseIdListAnswer extends BaseAnswer<IdObject> implements IdListResponse {

    private final int mNumFound;
    private final int mStartIndex;
    private final int mRemaining;

    public BaseIdListAnswer(List<IdObject> contents, List<Error> errors, Integer numFound, Integer startIndex, Integer remaining) {
        super(contents, errors);
        // -1 stands for a missing total, kept apart from a real 0, while a missing start index or
        // remainder is 0.
        mNumFound = numFound != null ? numFound : -1;
        mStartIndex = startIndex != null ? startIndex : 0;
        mRemaining = remaining != null ? remaining : 0;
    }

    @Override
    public List<String> getIds() {
        List<String> ids = new ArrayList<>();
        // Contents are null when the answer carried only errors; the result is then an empty list.
        if (getContents() != null) {
            for (IdObject idObject : getContents()) {
                ids.add(idObject.getId());
            }
        }
        return ids;
    }

    @Override
    public int getTotalCount() {
        return mNumFound;
    }

    @Override
    public int getStartIndex() {
        return mStartIndex;
    }

    @Override
    public int getRemaining() {
        return mRemaining;
    }
}
