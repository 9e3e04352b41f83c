package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The duration of a team activity in minutes.
 */
@JsonDeserialize(builder = TeamActivityDuration.Builder.class)
public class TeamActivityDuration implements Validatable {

    private final int mValue;

    private TeamActivityDuration(Builder builder) {
        mValue = builder.mValue;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private int mValue;

        public Builder() {
        }

        public Builder(TeamActivityDuration source) {
            mValue = source.mValue;
        }

        public TeamActivityDuration build() {
            return new TeamActivityDuration(this);
        }

        @JsonProperty("value")
        public Builder value(int value) {
            mValue = value;
            return this;
        }
    }
}
