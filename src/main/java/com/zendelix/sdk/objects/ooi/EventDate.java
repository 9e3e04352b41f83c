/*
 * Carries an event date as two strings, display text and start, both stored as received with no
 * parsing. Jackson deserializes it through Builder's "text" and "start" setters followed by
 * build(), and newBuilder() starts an edited copy.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A date of an event, as text for display, with its ISO 8601 start.
 */
@JsonDeserialize(builder = EventDate.Builder.class)
public class EventDate implements Validatable {

    private final String mText;
    /**
     * The start is kept as a String, so nothing here checks that it is ISO 8601; a missing "start"
     * property leaves it null.
     */
    private final String mStart;

    private EventDate(Builder builder) {
        mText = builder.mText;
        mStart = builder.mStart;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getText() {
        return mText;
    }

    public String getStart() {
        return mStart;
    }

    @Override
    public boolean isValid() {
        // Returns true whatever the fields hold, so a null text or start still passes.
        return true;
    }

    public static final class Builder {

        private String mText;
        private String mStart;

        public Builder() {
        }

        public Builder(EventDate source) {
            mText = source.mText;
            mStart = source.mStart;
        }

        public EventDate build() {
            return new EventDate(this);
        }

        @JsonProperty("text")
        public Builder text(String text) {
            mText = text;
            return this;
        }

        @JsonProperty("start")
        public Builder start(String start) {
            mStart = start;
            return this;
        }
    }
}
