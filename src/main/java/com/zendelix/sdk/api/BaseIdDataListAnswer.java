/*
 * Holds one block of full objects together with the counts a pager needs. Each count that is
 * missing from the answer gets a default, so the getters return plain ints, and the ids are
 * derived from the objects themselves.
 */
package com.zendelix.sdk.api;

import com.zendelix.sdk.objects.Identifiable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An answer of objects with the paging counts: numFound over all blocks, the block's startIndex
 * and how many remain after it.
 */
public class BaseIdDataListAnswer<T extends Identifiable> extends BaseAnswer<T> implements IdDataListResponse<T> {

    private final int mNumFound;
    private final int mStartIndex;
    private final int mRemaining;

    public BaseIdDataListAnswer(List<T> contents, List<Error> errors, Integer numFound, Integer startIndex, Integer remaining) {
        super(contents, errors);
        // A missing total becomes -1, a value no real count takes, so callers can tell it apart
        // from 0 matches; a missing start or remainder is 0.
        mNumFound = numFound != null ? numFound : -1;
        mStartIndex = startIndex != null ? startIndex : 0;
        mRemaining = remaining != null ? remaining : 0;
    }

    @Override
    public List<T> getItems() {
        // An answer of errors only has null contents; it reads as an empty list here, so getIds
        // and callers need no null check.
        return getContents() != null ? getContents() : Collections.emptyList();
    }

    @Override
    public List<String> getIds() {
        // One id per item, in the items' order, with duplicates kept.
        List<String> ids = new ArrayList<>();
        for (T item : getItems()) {
            ids.add(item.getId());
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
