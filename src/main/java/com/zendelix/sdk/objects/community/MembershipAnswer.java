package com.zendelix.sdk.objects.community;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.api.ApiResponse;
import com.zendelix.sdk.api.BaseAnswer.Error;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.ooi.Membership;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * Response holding a membership, its benefit items and any errors, built from JSON through the
 * Builder.
 */
@JsonDeserialize(builder = MembershipAnswer.Builder.class)
public class MembershipAnswer implements Validatable, ApiResponse<MembershipAnswer> {

    private final Membership mMembership;
    private final List<MembershipBenefitItem> mMembershipBenefitItems;
    private final List<Error> mErrors;

    /**
     * Only the benefit items go through safeCopy. The errors list and the membership are stored as
     * passed.
     */
    private MembershipAnswer(Builder builder) {
        mMembership = builder.mMembership;
        mMembershipBenefitItems = CollectionUtils.safeCopy(builder.mMembershipBenefitItems);
        mErrors = builder.mErrors;
    }

    public List<Error> getErrors() {
        return mErrors;
    }

    public Membership getMembership() {
        return mMembership;
    }

    /**
     * Written under "benefitItems", the name the builder reads.
     */
    @JsonProperty("benefitItems")
    public List<MembershipBenefitItem> getMembershipBenefitItems() {
        return mMembershipBenefitItems;
    }

    /**
     * Valid only when the "errors" key produced no list and a membership is present. An empty
     * errors list still counts as invalid, because only null passes. Benefit items are not
     * checked.
     */
    @Override
    public boolean isValid() {
        return mErrors == null && mMembership != null;
    }

    /**
     * Creates a new {@link Builder} based on this {@link MembershipAnswer}
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Always null. Errors are exposed through getErrors, not as an exception.
     */
    @Override
    public Throwable exceptionOrNull() {
        return null;
    }

    /**
     * Exposes this answer as a single-element list through CollectionUtils.wrap.
     */
    @Override
    public List<MembershipAnswer> getOrNull() {
        return CollectionUtils.wrap(this);
    }

    /**
     * Returns a new {@link Builder} instance
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Membership mMembership;
        private List<MembershipBenefitItem> mMembershipBenefitItems;
        private List<Error> mErrors;

        public Builder() {

        }

        /**
         * Copies the benefit items via safeCopy and shares the errors list and membership by
         * reference.
         */
        public Builder(MembershipAnswer source) {
            mMembership = source.mMembership;
            mMembershipBenefitItems = CollectionUtils.safeCopy(source.mMembershipBenefitItems);
            mErrors = source.mErrors;
        }

        /**
         * Sets the list of {@link MembershipBenefitItem}s.
         *
         * @param membershipBenefitItems Maps to {@link MembershipAnswer#getMembershipBenefitItems()}.
         */
        @JsonProperty(value = "benefitItems")
        public Builder benefitItems(List<MembershipBenefitItem> membershipBenefitItems) {
            mMembershipBenefitItems = membershipBenefitItems;
            return this;
        }

        /**
         * Returns a new {@link MembershipAnswer} instance based on the current state of the builder
         */
        public MembershipAnswer build() {
            return new MembershipAnswer(this);
        }

        /**
         * The {@link List} of {@link Error}s of the answer.
         *
         * @param errors Maps to {@link MembershipAnswer#getErrors()}.
         */
        @JsonProperty(value = "errors")
        public Builder errors(List<Error> errors) {
            mErrors = errors;
            return this;
        }

        /**
         * Maps to {@link Membership}.
         *
         * @param membership Maps to {@link MembershipAnswer#getMembership()}.
         */
        @JsonProperty("membership")
        public Builder membership(Membership membership) {
            mMembership = membership;
            return this;
        }
    }
}
