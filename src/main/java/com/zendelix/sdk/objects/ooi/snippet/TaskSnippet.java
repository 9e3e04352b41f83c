package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type TASK.
 */
@JsonDeserialize(builder = TaskSnippet.Builder.class)
public class TaskSnippet extends Ooi {

    private final String mTeaserText;

    private TaskSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, TaskSnippet> {

        private String mTeaserText;

        public Builder() {
            type(OoiType.TASK);
        }

        public Builder(TaskSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public TaskSnippet build() {
            return new TaskSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }
    }
}
