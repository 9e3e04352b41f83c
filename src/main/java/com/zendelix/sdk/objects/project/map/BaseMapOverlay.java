package com.zendelix.sdk.objects.project.map;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * An overlay that can be drawn over a base map.
 */
@JsonDeserialize(builder = BaseMapOverlay.Builder.class)
public class BaseMapOverlay implements Validatable {

    private final BaseMapOverlay.Name mName;

    private BaseMapOverlay(Builder builder) {
        mName = builder.mName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public BaseMapOverlay.Name getName() {
        return mName;
    }

    /**
     * The overlays.
     */
    public enum Name {
        @JsonProperty("alerts") ALERTS("alerts");

        public final String mRawValue;

        Name(String rawValue) {
            mRawValue = rawValue;
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private BaseMapOverlay.Name mName;

        public Builder() {
        }

        public Builder(BaseMapOverlay source) {
            mName = source.mName;
        }

        public BaseMapOverlay build() {
            return new BaseMapOverlay(this);
        }

        @JsonProperty("name")
        public Builder name(BaseMapOverlay.Name name) {
            mName = name;
            return this;
        }
    }
}
