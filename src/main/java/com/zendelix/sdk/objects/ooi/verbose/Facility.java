package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type FACILITY.
 */
@JsonDeserialize(builder = Facility.Builder.class)
public class Facility extends OoiDetailed {

    private final List<Category> mActivities;
    private final List<UserSnippet> mResponsiblePersons;
    private final List<Document> mDocuments;

    private Facility(Builder builder) {
        super(builder);
        mActivities = CollectionUtils.safeCopy(builder.mActivities);
        mResponsiblePersons = CollectionUtils.safeCopy(builder.mResponsiblePersons);
        mDocuments = CollectionUtils.safeCopy(builder.mDocuments);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public List<Category> getActivities() {
        return mActivities;
    }

    public List<UserSnippet> getResponsiblePersons() {
        return mResponsiblePersons;
    }

    public List<Document> getDocuments() {
        return mDocuments;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Facility> {

        private List<Category> mActivities;
        private List<UserSnippet> mResponsiblePersons;
        private List<Document> mDocuments;

        public Builder() {
            type(OoiType.FACILITY);
        }

        public Builder(Facility source) {
            super(source);
            mActivities = CollectionUtils.safeCopy(source.mActivities);
            mResponsiblePersons = CollectionUtils.safeCopy(source.mResponsiblePersons);
            mDocuments = CollectionUtils.safeCopy(source.mDocuments);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Facility build() {
            return new Facility(this);
        }

        @JsonProperty("activities")
        public Builder activities(List<Category> activities) {
            mActivities = activities;
            return this;
        }

        @JsonProperty("responsiblePersons")
        public Builder responsiblePersons(List<UserSnippet> responsiblePersons) {
            mResponsiblePersons = responsiblePersons;
            return this;
        }

        @JsonProperty("documents")
        public Builder documents(List<Document> documents) {
            mDocuments = documents;
            return this;
        }
    }
}
