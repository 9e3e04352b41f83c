/*
 * Gives the full view of a facility: the snippet's fields plus activity categories, responsible
 * people as user snippets, attached detailed Document objects, texts and images. Objects never
 * change once built and are made only by the nested Builder. Code fills that builder with chained
 * setters and add/remove helpers, newBuilder() seeds it from an existing facility, and Jackson
 * fills it by the annotated JSON keys before calling build(). Every list field passes through
 * CollectionUtils.safeCopy at construction and when a builder is seeded; texts are shared by
 * reference.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.FacilitySnippet;
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type FACILITY: the snippet's fields and more.
 */
@JsonDeserialize(builder = Facility.Builder.class)
public class Facility extends FacilitySnippet implements OoiDetailed {

    private final List<Category> mActivities;
    private final List<UserSnippet> mResponsiblePersons;
    /**
     * Holds full Document objects, each carrying its own URL, texts and images, rather than
     * document snippets.
     */
    private final List<Document> mDocuments;
    private final Texts mTexts;
    private final List<Image> mImages;

    /**
     * Runs the superclass first so the snippet fields are set from the same builder, then takes
     * each of the four lists through CollectionUtils.safeCopy.
     */
    private Facility(Builder builder) {
        super(builder);
        mActivities = CollectionUtils.safeCopy(builder.mActivities);
        mResponsiblePersons = CollectionUtils.safeCopy(builder.mResponsiblePersons);
        mDocuments = CollectionUtils.safeCopy(builder.mDocuments);
        mTexts = builder.mTexts;
        mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for Facility.
     */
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

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    public static final class Builder extends FacilitySnippet.FacilityBaseBuilder<Builder, Facility> implements OoiDetailedBuilder<Builder, Facility> {

        private List<Category> mActivities;
        private List<UserSnippet> mResponsiblePersons;
        private List<Document> mDocuments;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        /**
         * Seeds every field from an existing facility, so calls such as addDocument or removeImage
         * start from that facility's current lists.
         */
        public Builder(Facility copyFrom) {
            super(copyFrom);
            mActivities = CollectionUtils.safeCopy(copyFrom.mActivities);
            mResponsiblePersons = CollectionUtils.safeCopy(copyFrom.mResponsiblePersons);
            mDocuments = CollectionUtils.safeCopy(copyFrom.mDocuments);
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Facility build() {
            return new Facility(this);
        }

        @Override
        public Builder self() {
            return this;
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
            // The list is kept by reference until build(); addDocument and removeDocument replace
            // it with a new list rather than editing it.
            mDocuments = documents;
            return this;
        }

        @JsonProperty("texts")
        public Builder texts(Texts texts) {
            mTexts = texts;
            return this;
        }

        @JsonProperty("images")
        public Builder images(List<Image> images) {
            mImages = images;
            return this;
        }

        @Override
        public Builder addImage(Image image, boolean replace) {
            // Copies before editing, so a list supplied through images() or seeded from another
            // facility keeps its contents; a null list starts empty. Example: with [A, B] and B'
            // equal to B, replace true gives [A, B'], while replace false gives [A, B, B'].
            List<Image> images = mImages != null ? new ArrayList<>(mImages) : new ArrayList<>();
            int index = replace ? images.indexOf(image) : -1;
            if (index >= 0) {
                images.set(index, image);
            } else {
                images.add(image);
            }
            mImages = images;
            return this;
        }

        @Override
        public Builder removeImage(Image image) {
            // With no list set, nothing happens and it stays null; otherwise the first equal image
            // is dropped from a fresh copy.
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }

        /**
        * Appends the document; with replace, a document with the same id is replaced in its place.
        */
        public Builder addDocument(Document document, boolean replace) {
        // Uses the same pattern as addImage: a new list is made so one passed to documents() is
        // not changed. With replace false, or with no equal document, the document is appended.
        // Example: [D1, D2] plus D2' equal to D2 with replace true gives [D1, D2'].
        List<Document> documents = mDocuments != null ? new ArrayList<>(mDocuments) : new ArrayList<>();
        int index = replace ? documents.indexOf(document) : -1;
        if (index >= 0) {
        documents.set(index, document);
        } else {
        documents.add(document);
        }
        mDocuments = documents;
        return this;
        }

        /**
         * Drops only the first document equal to the argument, working on a copy; when no list was
         * ever set, nothing happens and it stays null.
         */
        public Builder removeDocument(Document document) {
        if (mDocuments != null) {
        List<Document> documents = new ArrayList<>(mDocuments);
        documents.remove(document);
        mDocuments = documents;
        }
        return this;
        }
    }
}
