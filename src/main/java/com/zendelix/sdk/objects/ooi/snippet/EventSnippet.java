package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.RegistrationInfo;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The snippet (short form) of a content object of type EVENT.
 */
@JsonDeserialize(builder = EventSnippet.Builder.class)
public class EventSnippet extends Ooi {

    private final String mTeaserText;
    private final List<String> mNextDates;
    private final String mOrganizer;
    private final RegistrationInfo mRegistrationInfo;

    private EventSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mNextDates = CollectionUtils.safeCopy(builder.mNextDates);
        mOrganizer = builder.mOrganizer;
        mRegistrationInfo = builder.mRegistrationInfo;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public List<String> getNextDates() {
        return mNextDates;
    }

    public String getOrganizer() {
        return mOrganizer;
    }

    public RegistrationInfo getRegistrationInfo() {
        return mRegistrationInfo;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, EventSnippet> {

        private String mTeaserText;
        private List<String> mNextDates;
        private String mOrganizer;
        private RegistrationInfo mRegistrationInfo;

        public Builder() {
            type(OoiType.EVENT);
        }

        public Builder(EventSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mNextDates = CollectionUtils.safeCopy(source.mNextDates);
            mOrganizer = source.mOrganizer;
            mRegistrationInfo = source.mRegistrationInfo;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public EventSnippet build() {
            return new EventSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("nextDates")
        public Builder nextDates(List<String> nextDates) {
            mNextDates = nextDates;
            return this;
        }

        @JsonProperty("organizer")
        public Builder organizer(String organizer) {
            mOrganizer = organizer;
            return this;
        }

        @JsonProperty("registrationInfo")
        public Builder registrationInfo(RegistrationInfo registrationInfo) {
            mRegistrationInfo = registrationInfo;
            return this;
        }
    }
}
