/*
 * Holds an area size together with lists of Restriction and Rule entries, each a small class that
 * Jackson builds through a one-argument @JsonCreator constructor. The outer object is deserialized
 * through Builder: "area", "restrictions" and "rules" go to their setters, and build() passes both
 * lists through CollectionUtils.safeCopy. newBuilder() applies safeCopy again when seeding a
 * Builder from an instance.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The protection rules of a region (area in square meters): its restrictions (each a text) and its
 * rules (each a title).
 */
@JsonDeserialize(builder = ProtectedAreaInfo.Builder.class)
public class ProtectedAreaInfo implements Validatable {

    /**
     * Boxed Double, so an absent "area" stays null instead of 0.0.
     */
    private final Double mArea;
    private final List<Restriction> mRestrictions;
    private final List<Rule> mRules;

    private ProtectedAreaInfo(Builder builder) {
        mArea = builder.mArea;
        // Both list fields keep what CollectionUtils.safeCopy returns for the Builder's lists, and
        // the getters hand out those results.
        mRestrictions = CollectionUtils.safeCopy(builder.mRestrictions);
        mRules = CollectionUtils.safeCopy(builder.mRules);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Double getArea() {
        return mArea;
    }

    public List<Restriction> getRestrictions() {
        return mRestrictions;
    }

    public List<Rule> getRules() {
        return mRules;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** One restriction of the area, such as a closed season. */
    public static final class Restriction {

        private final String mText;

        @JsonCreator
        public Restriction(@JsonProperty("text") String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }
    }

    /** One rule of the area, such as keeping dogs on the lead. */
    public static final class Rule {

        private final String mTitle;

        @JsonCreator
        public Rule(@JsonProperty("title") String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    public static final class Builder {

        private Double mArea;
        private List<Restriction> mRestrictions;
        private List<Rule> mRules;

        public Builder() {
        }

        public Builder(ProtectedAreaInfo source) {
            mArea = source.mArea;
            mRestrictions = CollectionUtils.safeCopy(source.mRestrictions);
            mRules = CollectionUtils.safeCopy(source.mRules);
        }

        public ProtectedAreaInfo build() {
            return new ProtectedAreaInfo(this);
        }

        @JsonProperty("area")
        public Builder area(Double area) {
            mArea = area;
            return this;
        }

        @JsonProperty("restrictions")
        public Builder restrictions(List<Restriction> restrictions) {
            // Stores the caller's list; safeCopy applies only at build(), so changes to the list
            // before then still reach the result.
            mRestrictions = restrictions;
            return this;
        }

        @JsonProperty("rules")
        public Builder rules(List<Rule> rules) {
            mRules = rules;
            return this;
        }
    }
}
