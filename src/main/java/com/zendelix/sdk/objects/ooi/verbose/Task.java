package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type TASK.
 */
@JsonDeserialize(builder = Task.Builder.class)
public class Task extends OoiDetailed {

    private Task(Builder builder) {
        super(builder);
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

    public static final class Builder extends OoiDetailedBuilder<Builder, Task> {

        public Builder() {
            type(OoiType.TASK);
        }

        public Builder(Task source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Task build() {
            return new Task(this);
        }
    }
}
