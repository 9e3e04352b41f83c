package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A suggested content object; its type tells which kind.
 */
@JsonDeserialize(builder = OoiSuggestion.Builder.class)
public class OoiSuggestion extends Suggestion {

    private final String mId;

    private OoiSuggestion(Builder builder) {
        super(builder);
        mId = builder.mId;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getId() {
        return mId;
    }

    public static final class Builder extends Suggestion.BaseBuilder<Builder, OoiSuggestion> {

        private String mId;

        public Builder() {
        }

        public Builder(OoiSuggestion source) {
            super(source);
            mId = source.mId;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public OoiSuggestion build() {
            return new OoiSuggestion(this);
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }
    }
}
