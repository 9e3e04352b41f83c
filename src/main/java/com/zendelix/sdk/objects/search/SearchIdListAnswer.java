/*
 * One page of a search result: the found objects, the total hit count, the page's start offset and
 * filter suggestions, read from JSON through the Builder. It serves the IdListResponse contract by
 * turning contents into ids, reporting numFound as the total and deriving how many hits remain
 * after this page. Both lists pass through CollectionUtils.safeCopy when an object is built and
 * when a Builder is made from an object.
 */
package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.api.IdListResponse;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.filter.FilterSuggestion;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * Ids found by a search, with paging and the filter suggestions.
 */
@JsonDeserialize(builder = SearchIdListAnswer.Builder.class)
public class SearchIdListAnswer implements IdListResponse {

    private final List<IdObject> mContents;
    /**
     * Reported as the total count; getRemaining() subtracts this page's offset and size from it.
     */
    private final int mNumFound;
    private final int mStartIndex;
    private final List<FilterSuggestion> mFilterSuggestions;

    private SearchIdListAnswer(Builder builder) {
        mContents = CollectionUtils.safeCopy(builder.mContents);
        mNumFound = builder.mNumFound;
        mStartIndex = builder.mStartIndex;
        mFilterSuggestions = CollectionUtils.safeCopy(builder.mFilterSuggestions);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public List<IdObject> getContents() {
        return mContents;
    }

    public int getNumFound() {
        return mNumFound;
    }

    @Override
    public int getStartIndex() {
        return mStartIndex;
    }

    @Override
    public List<String> getIds() {
        // Ids are taken from the contents in order by CollectionUtils.asIdList.
        return CollectionUtils.asIdList(mContents);
    }

    @Override
    public int getTotalCount() {
        return mNumFound;
    }

    @Override
    public int getRemaining() {
        // Hits after this page: total minus the offset minus this page's size, floored at zero.
        // E.g. numFound 50, startIndex 20 and 10 contents give 20; numFound 5, startIndex 10 and
        // no contents give -5, reported as 0. The size() call needs mContents to be non-null after
        // safeCopy.
        return Math.max(0, mNumFound - mStartIndex - mContents.size());
    }

    public List<FilterSuggestion> getFilterSuggestions() {
        return mFilterSuggestions;
    }

    public static final class Builder {

        private List<IdObject> mContents;
        /**
         * Both ints default to 0 when the JSON lacks "numFound" or "startIndex", which makes
         * getRemaining() return 0.
         */
        private int mNumFound;
        private int mStartIndex;
        private List<FilterSuggestion> mFilterSuggestions;

        public Builder() {
        }

        public Builder(SearchIdListAnswer source) {
            mContents = CollectionUtils.safeCopy(source.mContents);
            mNumFound = source.mNumFound;
            mStartIndex = source.mStartIndex;
            mFilterSuggestions = CollectionUtils.safeCopy(source.mFilterSuggestions);
        }

        public SearchIdListAnswer build() {
            return new SearchIdListAnswer(this);
        }

        @JsonProperty("contents")
        public Builder contents(List<IdObject> contents) {
            mContents = contents;
            return this;
        }

        @JsonProperty("numFound")
        public Builder numFound(int numFound) {
            mNumFound = numFound;
            return this;
        }

        @JsonProperty("startIndex")
        public Builder startIndex(int startIndex) {
            mStartIndex = startIndex;
            return this;
        }

        @JsonProperty("filterSuggestions")
        public Builder filterSuggestions(List<FilterSuggestion> filterSuggestions) {
            mFilterSuggestions = filterSuggestions;
            return this;
        }
    }
}
