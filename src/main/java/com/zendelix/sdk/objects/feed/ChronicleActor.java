/*
 * Describes the user a feed item is about: the id part from IdObject, plus a title, name, source,
 * primary image and a set of labels. Jackson builds it through Builder, whose constructor chain
 * passes the builder to IdObject's constructor before this class reads its own fields. The label
 * set goes through CollectionUtils.safeCopy both when an actor is built and when newBuilder()
 * copies an actor back into a Builder.
 */
package com.zendelix.sdk.objects.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Source;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * The user a feed item is about.
 */
@JsonDeserialize(builder = ChronicleActor.Builder.class)
public class ChronicleActor extends IdObject {

    private final String mTitle;
    private final String mName;
    private final Source mSource;
    private final IdObject mPrimaryImage;
    private final Set<Label> mLabels;

    private ChronicleActor(Builder builder) {
        // Must run first, as Java requires, so the id part inherited from IdObject is set from the
        // same builder.
        super(builder);
        mTitle = builder.mTitle;
        mName = builder.mName;
        mSource = builder.mSource;
        mPrimaryImage = builder.mPrimaryImage;
        // Takes CollectionUtils.safeCopy of the builder's set instead of the set reference that
        // the labels() setter stored.
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getName() {
        return mName;
    }

    public Source getSource() {
        return mSource;
    }

    public IdObject getPrimaryImage() {
        return mPrimaryImage;
    }

    public Set<Label> getLabels() {
        return mLabels;
    }

    /**
     * Guards against a null label set, so an actor without labels answers false instead of
     * throwing; otherwise the answer comes from the set's contains().
     */
    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, ChronicleActor> {

        private String mTitle;
        private String mName;
        private Source mSource;
        private IdObject mPrimaryImage;
        private Set<Label> mLabels;

        public Builder() {
        }

        public Builder(ChronicleActor source) {
            super(source);
            mTitle = source.mTitle;
            mName = source.mName;
            mSource = source.mSource;
            mPrimaryImage = source.mPrimaryImage;
            mLabels = CollectionUtils.safeCopy(source.mLabels);
        }

        /**
         * Returns this as the concrete Builder, the first type argument given to
         * IdObject.BaseBuilder.
         */
        @Override
        public Builder self() {
            return this;
        }

        @Override
        public ChronicleActor build() {
            return new ChronicleActor(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("source")
        public Builder source(Source source) {
            mSource = source;
            return this;
        }

        @JsonProperty("primaryImage")
        public Builder primaryImage(IdObject primaryImage) {
            mPrimaryImage = primaryImage;
            return this;
        }

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
            return this;
        }
    }
}
