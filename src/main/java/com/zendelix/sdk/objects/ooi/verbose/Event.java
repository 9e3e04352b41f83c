package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.RegistrationInfo;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type EVENT.
 */
@JsonDeserialize(builder = Event.Builder.class)
public class Event extends OoiDetailed {

    private final RegistrationInfo mRegistrationInfo;

    private Event(Builder builder) {
        super(builder);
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
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public RegistrationInfo getRegistrationInfo() {
        return mRegistrationInfo;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Event> {

        private RegistrationInfo mRegistrationInfo;

        public Builder() {
            type(OoiType.EVENT);
        }

        public Builder(Event source) {
            super(source);
            mRegistrationInfo = source.mRegistrationInfo;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Event build() {
            return new Event(this);
        }

        @JsonProperty("registrationInfo")
        public Builder registrationInfo(RegistrationInfo registrationInfo) {
            mRegistrationInfo = registrationInfo;
            return this;
        }
    }
}
