package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.api.ApiResponse;
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * Object used for displaying content and offers
 *
 * @see CarouselButton
 * @see CarouselFooter
 */
@JsonDeserialize(builder = Carousel.Builder.class)
public class Carousel implements Validatable, ApiResponse<Carousel> {

    /**
     * Carousel types
     */
    public enum CarouselType {
        /**
         * The JSON value must match the constant's spelling. PAYWALL is currently the only type,
         * so any other type value in the JSON has no constant to map to.
         */
        @JsonProperty(value = "PAYWALL")
        PAYWALL("PAYWALL");

        /**
         * Holds the same string as the JSON name.
         */
        public final String mRawValue;

        CarouselType(String string) {
            mRawValue = string;
        }
    }

    private final CarouselType mCarouselType;
    private final String mTitle;
    private final List<KnowledgePage> mPanels;
    private final List<CarouselButton> mButtons;
    private final List<String> mOffers;
    private final CarouselFooter mFooter;

    /**
     * The three lists go through CollectionUtils.safeCopy, while type, title and footer are shared
     * with the builder by reference.
     */
    private Carousel(Builder builder) {
        mCarouselType = builder.mCarouselType;
        mTitle = builder.mTitle;
        mPanels = CollectionUtils.safeCopy(builder.mPanels);
        mButtons = CollectionUtils.safeCopy(builder.mButtons);
        mOffers = CollectionUtils.safeCopy(builder.mOffers);
        mFooter = builder.mFooter;
    }

    /**
     * A list of {@link CarouselButton} of the carousel.
     */
    public List<CarouselButton> getButtons() {
        return mButtons;
    }

    /**
     * Returns the footer of the carousel.
     */
    public CarouselFooter getFooter() {
        return mFooter;
    }

    /**
     * Returns a list of offer ids.
     */
    public List<String> getOffers() {
        return mOffers;
    }

    /**
     * A list of {@link KnowledgePage} to build up the carousel.
     */
    public List<KnowledgePage> getPanels() {
        return mPanels;
    }

    /**
     * Returns the title of the carousel.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * A carousel is valid only with at least one panel and at least one button. For example, two
     * panels and zero buttons give false. Title, type, offers and footer may be null without
     * affecting validity. The check size() <= 0 is equivalent to isEmpty().
     */
    @Override
    public boolean isValid() {
        if (mPanels == null || mPanels.size() <= 0 ||
                mButtons == null || mButtons.size() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Creates a new {@link Builder} based on this {@link Carousel}
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Always null, because a deserialized Carousel is itself the success value.
     */
    @Override
    public Throwable exceptionOrNull() {
        return null;
    }

    /**
     * Exposes this single carousel as a list through CollectionUtils.wrap.
     */
    @Override
    public List<Carousel> getOrNull() {
        return CollectionUtils.wrap(this);
    }

    /**
     * Returns a new {@link Builder} instance
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private CarouselType mCarouselType;
        private String mTitle;
        private List<KnowledgePage> mPanels;
        private List<CarouselButton> mButtons;
        private CarouselFooter mFooter;
        private List<String> mOffers;

        public Builder() {

        }

        /**
         * Copies the lists via safeCopy and shares the other fields by reference.
         */
        public Builder(Carousel source) {
            mCarouselType = source.mCarouselType;
            mTitle = source.mTitle;
            mPanels = CollectionUtils.safeCopy(source.mPanels);
            mButtons = CollectionUtils.safeCopy(source.mButtons);
            mFooter = source.mFooter;
            mOffers = CollectionUtils.safeCopy(source.mOffers);
        }

        /**
         * Returns a new {@link Carousel} instance based on the current state of the builder
         */
        private Carousel build() {
            return new Carousel(this);
        }

        /**
         * A list of {@link CarouselButton} of the carousel.
         *
         * @param buttons Maps to {@link Carousel#getButtons()}.
         */
        @JsonProperty("buttons")
        private Builder buttons(List<CarouselButton> buttons) {
            mButtons = buttons;
            return this;
        }

        /**
         * The type of the carousel, for the moment the only type is PAYWALL carousels.
         *
         * @param carouselType the carousel type
         */
        @JsonProperty("carouselType")
        private Builder carousalType(CarouselType carouselType) {
            mCarouselType = carouselType;
            return this;
        }

        /**
         * The footer of the carousel.
         *
         * @param footer Maps to {@link Carousel#getFooter()}.
         */
        @JsonProperty("footer")
        private Builder footer(CarouselFooter footer) {
            mFooter = footer;
            return this;
        }

        /**
         * A list of offer ids.
         *
         * @param offers Maps to {@link Carousel#getOffers()}.
         */
        @JsonProperty("offers")
        private Builder offers(List<String> offers) {
            mOffers = offers;
            return this;
        }

        /**
         * A list of {@link KnowledgePage} to build up the carousel.
         *
         * @param panels Maps to {@link Carousel#getPanels()}.
         */
        @JsonProperty("panels")
        private Builder panels(List<KnowledgePage> panels) {
            mPanels = panels;
            return this;
        }

        /**
         * The title of the carousel.
         *
         * @param title Maps to {@link Carousel#getTitle()}.
         */
        @JsonProperty("title")
        private Builder title(String title) {
            mTitle = title;
            return this;
        }
    }
}
