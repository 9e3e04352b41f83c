/*
 * Base of the search-suggestion entries: holds the title and type every entry shares, and has
 * Jackson choose the subclass from the type name before that subclass's own builder reads the
 * object. Because the property stays visible, the subclass builders also receive it through
 * type(). BaseBuilder carries the shared fields; each subclass builder passes itself to the
 * protected constructor, which copies them.
 */
package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.NoClass;
import com.zendelix.sdk.objects.Validatable;

/**
 * An entry of the search suggestions. Jackson picks the class from the existing "type" property;
 * all content types share {@link OoiSuggestion}. An unknown type deserializes to null.
 */
@JsonSubTypes({
        // Every constant in Type has a name here, with the six content names in the last entry all
        // mapped to OoiSuggestion; a new Type constant needs a matching name in this list for
        // Jackson to choose a class.
        @JsonSubTypes.Type(value = SearchSuggestion.class, name = "search"),
        @JsonSubTypes.Type(value = CoordinateSuggestion.class, name = "coordinate"),
        @JsonSubTypes.Type(value = EnterCoordinatesSuggestion.class, name = "enterCoordinates"),
        @JsonSubTypes.Type(value = LocationSuggestion.class, name = "location"),
        @JsonSubTypes.Type(value = OoiSuggestion.class, names = {"tour", "poi", "hut", "lodging", "region", "skiresort"}),
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = NoClass.class)
public abstract class Suggestion implements Validatable {

    /**
     * The kinds of suggestions. Each raw value equals its JSON name.
     */
    public enum Type {
        @JsonProperty("search") SEARCH("search"),
        @JsonProperty("coordinate") COORDINATE("coordinate"),
        @JsonProperty("enterCoordinates") ENTER_COORDINATES("enterCoordinates"),
        @JsonProperty("location") LOCATION("location"),
        @JsonProperty("tour") TOUR("tour"),
        @JsonProperty("poi") POI("poi"),
        @JsonProperty("hut") HUT("hut"),
        @JsonProperty("lodging") LODGING("lodging"),
        @JsonProperty("region") REGION("region"),
        @JsonProperty("skiresort") SKIRESORT("skiresort");

        public final String mRawValue;

        Type(String rawValue) {
            mRawValue = rawValue;
        }
    }

    private final String mTitle;
    private final Type mType;

    // Copies title and type from any builder; subclass constructors call this first and then read
    // their own fields.
    protected Suggestion(BaseBuilder<?, ?> builder) {
        mTitle = builder.mTitle;
        mType = builder.mType;
    }

    public abstract BaseBuilder<?, ? extends Suggestion> newBuilder();

    public String getTitle() {
        return mTitle;
    }

    public Type getType() {
        return mType;
    }

    @Override
    public boolean isValid() {
        // Both title and type must be non-null; subclasses may replace this check, as
        // CoordinateSuggestion does.
        return mTitle != null && mType != null;
    }

    /**
     * Self-typed so that chained setters return the concrete builder type via self().
     */
    public abstract static class BaseBuilder<T extends BaseBuilder<T, V>, V extends Suggestion> {

        /**
         * Private, so subclass builders reach these only through title() and type().
         */
        private String mTitle;
        private Type mType;

        public BaseBuilder() {
        }

        public BaseBuilder(Suggestion source) {
            mTitle = source.mTitle;
            mType = source.mType;
        }

        @JsonProperty("title")
        public T title(String title) {
            mTitle = title;
            return self();
        }

        @JsonProperty("type")
        public T type(Type type) {
            mType = type;
            return self();
        }

        /**
         * Lets title() and type() return the subclass builder type, so chained calls can go on to
         * subclass setters.
         */
        public abstract T self();

        public abstract V build();
    }
}
