/*
 * Models the short form of an accessibility report, adding a teaser text to the fields held by
 * Ooi. Construction goes through two builder levels. AccessibilityReportBaseBuilder holds the
 * field and its JSON setter, typed by T so chained calls return the concrete builder. The final
 * Builder supplies build() and self(), and it is the class Jackson instantiates. apply() hands the
 * object to an OoiSnippetAction as its exact type.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type ACCESSIBILITY_REPORT.
 */
@JsonDeserialize(builder = AccessibilityReportSnippet.Builder.class)
public class AccessibilityReportSnippet extends Ooi {

    private final String mTeaserText;

    /**
     * Public and typed on the base builder, so a builder for a subclass can pass itself in. The
     * builder goes to Ooi through super(builder) before the teaser text is read.
     */
    public AccessibilityReportSnippet(AccessibilityReportBaseBuilder<?, ? extends AccessibilityReportSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static AccessibilityReportBaseBuilder<?, ? extends AccessibilityReportSnippet> builder() {
        return new Builder();
    }

    @Override
    public AccessibilityReportBaseBuilder<?, ? extends AccessibilityReportSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for AccessibilityReportSnippet.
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
    public abstract static class AccessibilityReportBaseBuilder<T extends AccessibilityReportBaseBuilder<T, V>, V extends AccessibilityReportSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public AccessibilityReportBaseBuilder() {
            // Calls the inherited type setter with ACCESSIBILITY_REPORT before any property is
            // set, so a fresh builder starts with that type. The copy constructor makes no such
            // call.
            type(OoiType.ACCESSIBILITY_REPORT);
        }

        public AccessibilityReportBaseBuilder(AccessibilityReportSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends AccessibilityReportBaseBuilder<Builder, AccessibilityReportSnippet> {

        public Builder() {
        }

        public Builder(AccessibilityReportSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public AccessibilityReportSnippet build() {
            return new AccessibilityReportSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
