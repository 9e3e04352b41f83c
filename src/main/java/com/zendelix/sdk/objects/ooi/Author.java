/*
 * Describes who authored an object through an id, a display name, a profile image id and a
 * Meta.WorkflowState. Jackson creates the nested Builder, calls the setter bound to each JSON key
 * present, and then calls build. The private constructor then moves the builder's four values into
 * final fields. newBuilder reverses this by seeding a Builder from an existing instance.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The author of an object.
 */
@JsonDeserialize(builder = Author.Builder.class)
public class Author implements Validatable {

    private final String mId;
    private final String mName;
    private final String mProfileImageId;
    /**
     * A type nested in Meta. It stays null when the JSON carries no workflow key.
     */
    private final Meta.WorkflowState mWorkflow;

    private Author(Builder builder) {
        mId = builder.mId;
        mName = builder.mName;
        mProfileImageId = builder.mProfileImageId;
        mWorkflow = builder.mWorkflow;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getProfileImageId() {
        return mProfileImageId;
    }

    public Meta.WorkflowState getWorkflow() {
        return mWorkflow;
    }

    /**
     * Returns true for every author, including one whose four fields are all null.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mId;
        private String mName;
        private String mProfileImageId;
        private Meta.WorkflowState mWorkflow;

        public Builder() {
        }

        public Builder(Author source) {
            mId = source.mId;
            mName = source.mName;
            mProfileImageId = source.mProfileImageId;
            mWorkflow = source.mWorkflow;
        }

        public Author build() {
            return new Author(this);
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("profileImageId")
        public Builder profileImageId(String profileImageId) {
            mProfileImageId = profileImageId;
            return this;
        }

        /**
         * Jackson converts the JSON value under the workflow key into a Meta.WorkflowState before
         * passing it here.
         */
        @JsonProperty("workflow")
        public Builder workflow(Meta.WorkflowState workflow) {
            mWorkflow = workflow;
            return this;
        }
    }
}
