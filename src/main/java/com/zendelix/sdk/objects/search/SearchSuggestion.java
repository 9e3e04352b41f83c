/*
 * Suggestion for a search text, carrying only the title and type of Suggestion. Its Builder
 * presets SEARCH and supplies self() and build() for the inherited chained setters; a JSON "type"
 * applied later replaces the preset.
 */
package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A suggested search text.
 */
@JsonDeserialize(builder = SearchSuggestion.Builder.class)
public class SearchSuggestion extends Suggestion {

    private SearchSuggestion(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends Suggestion.BaseBuilder<Builder, SearchSuggestion> {

        public Builder() {
            type(Type.SEARCH);
        }

        public Builder(SearchSuggestion source) {
            // The copy keeps the source's type rather than resetting it to SEARCH.
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SearchSuggestion build() {
            return new SearchSuggestion(this);
        }
    }
}
