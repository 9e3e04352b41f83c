/*
 * Holds the short form of an event: the Ooi superclass part plus a teaser text, the next dates, an
 * organizer and registration info. Jackson fills Builder through four @JsonProperty setters and
 * then calls build(), which hands the builder to the constructor. The date list passes through
 * CollectionUtils.safeCopy on its way into an instance and on its way back into a builder through
 * newBuilder(). The abstract base builder sets the type to EVENT, and its T parameter keeps
 * chained setters on the concrete builder.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.EventDate;
import com.zendelix.sdk.objects.ooi.RegistrationInfo;
import com.zendelix.sdk.objects.ooi.Source;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The snippet (short form) of a content object of type EVENT.
 */
@JsonDeserialize(builder = EventSnippet.Builder.class)
public class EventSnippet extends Ooi {

    private final String mTeaserText;
    private final List<EventDate> mNextDates;
    private final Source mOrganizer;
    private final RegistrationInfo mRegistrationInfo;

    /**
     * Of the four fields, only the date list is passed through CollectionUtils.safeCopy; the
     * organizer and registration info are stored as the same references the builder held.
     */
    public EventSnippet(EventBaseBuilder<?, ? extends EventSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        // Runs at build time, so the list handed to nextDates(...) is held by the builder as given
        // until build() is called.
        mNextDates = CollectionUtils.safeCopy(builder.mNextDates);
        mOrganizer = builder.mOrganizer;
        mRegistrationInfo = builder.mRegistrationInfo;
    }

    public static EventBaseBuilder<?, ? extends EventSnippet> builder() {
        return new Builder();
    }

    @Override
    public EventBaseBuilder<?, ? extends EventSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for EventSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public List<EventDate> getNextDates() {
        return mNextDates;
    }

    public Source getOrganizer() {
        return mOrganizer;
    }

    public RegistrationInfo getRegistrationInfo() {
        return mRegistrationInfo;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class EventBaseBuilder<T extends EventBaseBuilder<T, V>, V extends EventSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private List<EventDate> mNextDates;
        private Source mOrganizer;
        private RegistrationInfo mRegistrationInfo;

        public EventBaseBuilder() {
            // Only the no-argument path sets the type; the copy constructor relies on
            // super(copyFrom).
            type(OoiType.EVENT);
        }

        public EventBaseBuilder(EventSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            // Uses the same CollectionUtils.safeCopy as the snippet constructor, so the list taken
            // from an instance goes through it before the builder holds it.
            mNextDates = CollectionUtils.safeCopy(copyFrom.mNextDates);
            mOrganizer = copyFrom.mOrganizer;
            mRegistrationInfo = copyFrom.mRegistrationInfo;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("nextDates")
        public T nextDates(List<EventDate> nextDates) {
            // Keeps the caller's reference as it is; changes made to that list before build() are
            // visible to the built snippet, subject to what safeCopy does.
            mNextDates = nextDates;
            return self();
        }

        @JsonProperty("organizer")
        public T organizer(Source organizer) {
            // Replaces any organizer copied in by the copy constructor; passing null clears it.
            mOrganizer = organizer;
            return self();
        }

        @JsonProperty("registrationInfo")
        public T registrationInfo(RegistrationInfo registrationInfo) {
            mRegistrationInfo = registrationInfo;
            return self();
        }
    }

    public static final class Builder extends EventBaseBuilder<Builder, EventSnippet> {

        public Builder() {
        }

        public Builder(EventSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public EventSnippet build() {
            return new EventSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
