package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type ACCESSIBILITY_REPORT.
 */
@JsonDeserialize(builder = AccessibilityReport.Builder.class)
public class AccessibilityReport extends OoiDetailed {

    private AccessibilityReport(Builder builder) {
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

    public static final class Builder extends OoiDetailedBuilder<Builder, AccessibilityReport> {

        public Builder() {
            type(OoiType.ACCESSIBILITY_REPORT);
        }

        public Builder(AccessibilityReport source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public AccessibilityReport build() {
            return new AccessibilityReport(this);
        }
    }
}
