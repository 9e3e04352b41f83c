/*
 * Defines what every detailed content object offers: texts, images, an open state, a
 * double-dispatch hook and a fallback image. The JsonSubTypes list pairs each type name in the
 * data with its detailed class. Each detailed class, built through its own Builder, implements
 * apply() by calling the action's handle overload for itself, so code can act on a detailed object
 * by its concrete class without instanceof checks.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.zendelix.sdk.objects.ooi.OpenState;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import java.util.List;

/**
 * The full form of a content object, as its detail page shows it. Each detailed class extends the
 * snippet class of its type and adds its own fields. The "type" value picks the class, as for the
 * snippets.
 */
@JsonSubTypes({
        // Names must match the incoming values exactly as written, and their casing varies, such
        // as "skiresort" in lower case next to "skiRun" in camel case; a new detailed class needs
        // its own entry here.
        @JsonSubTypes.Type(value = Tour.class, name = "tour"),
        @JsonSubTypes.Type(value = Track.class, name = "track"),
        @JsonSubTypes.Type(value = Poi.class, name = "poi"),
        @JsonSubTypes.Type(value = Hut.class, name = "hut"),
        @JsonSubTypes.Type(value = Lodging.class, name = "lodging"),
        @JsonSubTypes.Type(value = Gastronomy.class, name = "gastronomy"),
        @JsonSubTypes.Type(value = SkiResort.class, name = "skiresort"),
        @JsonSubTypes.Type(value = Region.class, name = "region"),
        @JsonSubTypes.Type(value = Basket.class, name = "basket"),
        @JsonSubTypes.Type(value = Challenge.class, name = "challenge"),
        @JsonSubTypes.Type(value = Comment.class, name = "comment"),
        @JsonSubTypes.Type(value = Condition.class, name = "condition"),
        @JsonSubTypes.Type(value = Task.class, name = "task"),
        @JsonSubTypes.Type(value = Facility.class, name = "facility"),
        @JsonSubTypes.Type(value = Event.class, name = "event"),
        @JsonSubTypes.Type(value = Story.class, name = "story"),
        @JsonSubTypes.Type(value = Image.class, name = "image"),
        @JsonSubTypes.Type(value = User.class, name = "user"),
        @JsonSubTypes.Type(value = Organization.class, name = "organization"),
        @JsonSubTypes.Type(value = SocialGroup.class, name = "socialGroup"),
        @JsonSubTypes.Type(value = TeamActivity.class, name = "teamActivity"),
        @JsonSubTypes.Type(value = Webcam.class, name = "webcam"),
        @JsonSubTypes.Type(value = Document.class, name = "document"),
        @JsonSubTypes.Type(value = Guide.class, name = "guide"),
        @JsonSubTypes.Type(value = Literature.class, name = "literature"),
        @JsonSubTypes.Type(value = Offer.class, name = "offer"),
        @JsonSubTypes.Type(value = KnowledgePage.class, name = "knowledgePage"),
        @JsonSubTypes.Type(value = LandingPage.class, name = "landingPage"),
        @JsonSubTypes.Type(value = CustomPage.class, name = "customPage"),
        @JsonSubTypes.Type(value = AccessibilityReport.class, name = "accessibilityReport"),
        @JsonSubTypes.Type(value = AvalancheReport.class, name = "avalancheReport"),
        @JsonSubTypes.Type(value = MountainLift.class, name = "mountainLift"),
        @JsonSubTypes.Type(value = CrossCountrySkiRun.class, name = "crossCountrySkiRun"),
        @JsonSubTypes.Type(value = SkiRun.class, name = "skiRun"),
        @JsonSubTypes.Type(value = SledgingTrack.class, name = "sledgingTrack"),
        @JsonSubTypes.Type(value = SnowShoeingTrack.class, name = "snowShoeingTrack"),
        @JsonSubTypes.Type(value = WinterHikingTrack.class, name = "winterHikingTrack")
})
public interface OoiDetailed extends OoiSnippet {

    Texts getTexts();

    List<Image> getImages();

    OpenState getOpenState();

    /**
     * Double dispatch: calls the handle overload of the action for this object's class.
     */
    void apply(OoiDetailedAction action);

    /**
     * The image to show when the object has no primary image: its first image, or null.
     */
    default Image findFallbackImage() {
        // Returns null for both a null list and an empty one, so callers must check the result;
        // for images [A, B] the result is A, the first element.
        List<Image> images = getImages();
        return images != null && !images.isEmpty() ? images.get(0) : null;
    }
}
