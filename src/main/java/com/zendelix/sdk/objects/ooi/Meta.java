/*
 * Gathers an object's author, source, license, permissions, premium access, timestamp and
 * publishing state into final fields set once from a Builder. Jackson deserializes it through that
 * Builder: a fresh Builder receives each JSON property present through its annotated setter, and
 * build() passes the Builder to the private constructor. The permission set is the only field
 * routed through CollectionUtils.safeCopy, both when building and when newBuilder() seeds a
 * Builder; the other fields move by reference.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * Bookkeeping of a content object: who wrote it, where it comes from, its state and what the user
 * may do with it.
 */
@JsonDeserialize(builder = Meta.Builder.class)
public class Meta implements Validatable {

    private final Author mAuthor;
    private final Source mSource;
    private final License mLicense;
    private final Set<Permission> mPermissions;
    private final Premium mPremium;
    private final Timestamp mTimestamp;
    private final Meta.WorkflowState mWorkflow;

    private Meta(Builder builder) {
        mAuthor = builder.mAuthor;
        mSource = builder.mSource;
        mLicense = builder.mLicense;
        // The field holds whatever CollectionUtils.safeCopy returns for the Builder's set, and
        // getPermissions() hands out that result.
        mPermissions = CollectionUtils.safeCopy(builder.mPermissions);
        mPremium = builder.mPremium;
        mTimestamp = builder.mTimestamp;
        mWorkflow = builder.mWorkflow;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Author getAuthor() {
        return mAuthor;
    }

    public Source getSource() {
        return mSource;
    }

    public License getLicense() {
        return mLicense;
    }

    public Set<Permission> getPermissions() {
        return mPermissions;
    }

    public Premium getPremium() {
        return mPremium;
    }

    public Timestamp getTimestamp() {
        return mTimestamp;
    }

    public Meta.WorkflowState getWorkflow() {
        return mWorkflow;
    }

    /**
     * The publishing state of an object.
     */
    public enum WorkflowState {
        @JsonProperty("draft") DRAFT("draft"),
        @JsonProperty("published") PUBLISHED("published"),
        @JsonProperty("deleted") DELETED("deleted");

        /**
         * Holds the same string as the constant's JSON name, for example "published" for
         * PUBLISHED.
         */
        public final String mRawValue;

        WorkflowState(String rawValue) {
            mRawValue = rawValue;
        }
    }

    @Override
    public boolean isValid() {
        // Returns true regardless of the fields, so a Meta with every field null still passes.
        return true;
    }

    public static final class Builder {

        private Author mAuthor;
        private Source mSource;
        private License mLicense;
        private Set<Permission> mPermissions;
        private Premium mPremium;
        private Timestamp mTimestamp;
        private Meta.WorkflowState mWorkflow;

        public Builder() {
        }

        /**
         * Nested objects such as Author and License are copied by reference, so the Builder and
         * this Meta share them; only permissions goes through safeCopy here as well.
         */
        public Builder(Meta source) {
            mAuthor = source.mAuthor;
            mSource = source.mSource;
            mLicense = source.mLicense;
            mPermissions = CollectionUtils.safeCopy(source.mPermissions);
            mPremium = source.mPremium;
            mTimestamp = source.mTimestamp;
            mWorkflow = source.mWorkflow;
        }

        public Meta build() {
            return new Meta(this);
        }

        @JsonProperty("author")
        public Builder author(Author author) {
            mAuthor = author;
            return this;
        }

        @JsonProperty("source")
        public Builder source(Source source) {
            mSource = source;
            return this;
        }

        @JsonProperty("license")
        public Builder license(License license) {
            mLicense = license;
            return this;
        }

        @JsonProperty("permissions")
        public Builder permissions(Set<Permission> permissions) {
            // Stores the caller's set itself; safeCopy is applied only when build() runs, so
            // changes to the set before then reach the built Meta.
            mPermissions = permissions;
            return this;
        }

        @JsonProperty("premium")
        public Builder premium(Premium premium) {
            mPremium = premium;
            return this;
        }

        @JsonProperty("timestamp")
        public Builder timestamp(Timestamp timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        @JsonProperty("workflow")
        public Builder workflow(Meta.WorkflowState workflow) {
            // A JSON string such as "draft" maps to DRAFT through the enum's @JsonProperty names;
            // other strings match no constant.
            mWorkflow = workflow;
            return this;
        }
    }
}
