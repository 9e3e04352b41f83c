/*
 * Tours query that adds two label sets to RepositoryQuery: labels a tour must carry and labels it
 * must not. Unlike the base collections, the label sets are filled in place by the builder.
 */
package com.zendelix.sdk.api.sync.query;

import com.zendelix.sdk.objects.ooi.Label;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A query on the user's tours; it may keep only the tours with given labels, and leave out tours
 * with given labels (such as plans).
 */
public class ToursRepositoryQuery extends RepositoryQuery {

    public final Set<Label> mHavingLabels;
    public final Set<Label> mNotHavingLabels;

    private ToursRepositoryQuery(Builder builder) {
        super(builder);
        // Copied because havingLabel() and notHavingLabel() add to the builder's sets, which would
        // otherwise change this query after build().
        mHavingLabels = new LinkedHashSet<>(builder.mHavingLabels);
        mNotHavingLabels = new LinkedHashSet<>(builder.mNotHavingLabels);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // from() copies only the base fields, so the label sets are copied here; without this step
        // a block query would lose the label filters.
        Builder builder = new Builder().from(this);
        builder.mHavingLabels = new LinkedHashSet<>(mHavingLabels);
        builder.mNotHavingLabels = new LinkedHashSet<>(mNotHavingLabels);
        return builder;
    }

    @Override
    public ToursRepositoryQuery newBlockQuery(int count, int startIndex) {
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, ToursRepositoryQuery> {
        private Set<Label> mHavingLabels = new LinkedHashSet<>();
        private Set<Label> mNotHavingLabels = new LinkedHashSet<>();

        public Builder havingLabel(Label label) {
            // Adding the same label twice keeps one entry.
            mHavingLabels.add(label);
            return this;
        }

        public Builder notHavingLabel(Label label) {
            mNotHavingLabels.add(label);
            return this;
        }

        @Override
        public ToursRepositoryQuery build() {
            return new ToursRepositoryQuery(this);
        }
    }
}
