/*
 * Holds a route's winter data as a list of cross-country skiing techniques in plain strings.
 * Jackson reads it through the nested Builder from the JSON property crossCountrySkiingTechniques.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * Winter facts of a route.
 */
@JsonDeserialize(builder = WinterInfo.Builder.class)
public class WinterInfo implements Validatable {

    private final List<String> mCrossCountrySkiingTechniques;

    private WinterInfo(Builder builder) {
        // The setter stores the caller's list reference, and this constructor passes it through
        // CollectionUtils.safeCopy, as does the builder's copy constructor.
        mCrossCountrySkiingTechniques = CollectionUtils.safeCopy(builder.mCrossCountrySkiingTechniques);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Techniques are free strings rather than an enum, so any value from the JSON is kept
     * unchecked.
     */
    public List<String> getCrossCountrySkiingTechniques() {
        return mCrossCountrySkiingTechniques;
    }

    @Override
    public boolean isValid() {
        // Returns true for any list, including null or empty.
        return true;
    }

    public static final class Builder {

        private List<String> mCrossCountrySkiingTechniques;

        public Builder() {
        }

        public Builder(WinterInfo source) {
            mCrossCountrySkiingTechniques = CollectionUtils.safeCopy(source.mCrossCountrySkiingTechniques);
        }

        public WinterInfo build() {
            return new WinterInfo(this);
        }

        @JsonProperty("crossCountrySkiingTechniques")
        public Builder crossCountrySkiingTechniques(List<String> crossCountrySkiingTechniques) {
            mCrossCountrySkiingTechniques = crossCountrySkiingTechniques;
            return this;
        }
    }
}
