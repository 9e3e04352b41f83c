/*
 * Represents the short form of a TASK content object: the Ooi fields and a teaser text, all final.
 * A builder is the only way to an instance, and its no-arg constructor presets TASK. Jackson uses
 * that constructor, each @JsonProperty setter and then build(). newBuilder() starts a Builder from
 * this instance so code can change a field and build a new snippet.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type TASK.
 */
@JsonDeserialize(builder = TaskSnippet.Builder.class)
public class TaskSnippet extends Ooi {

    private final String mTeaserText;

    public TaskSnippet(TaskBaseBuilder<?, ? extends TaskSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    /**
     * The declared type is the base builder, so only its setters are in view; the object behind it
     * is a Builder.
     */
    public static TaskBaseBuilder<?, ? extends TaskSnippet> builder() {
        return new Builder();
    }

    @Override
    public TaskBaseBuilder<?, ? extends TaskSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for TaskSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class TaskBaseBuilder<T extends TaskBaseBuilder<T, V>, V extends TaskSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public TaskBaseBuilder() {
            type(OoiType.TASK);
        }

        public TaskBaseBuilder(TaskSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        /**
         * Returns self() as T, letting the chain continue with the concrete builder type rather
         * than the base.
         */
        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends TaskBaseBuilder<Builder, TaskSnippet> {

        public Builder() {
        }

        public Builder(TaskSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public TaskSnippet build() {
            return new TaskSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
