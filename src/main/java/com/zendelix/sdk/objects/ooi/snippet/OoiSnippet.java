/*
 * Declares the read-only view of a content snippet and the Jackson setup that turns JSON into the
 * right snippet class. Deserialization reads the "type" value and looks it up in the subtype
 * table. It then hands the whole object to the chosen class, whose builder also receives the type
 * value because the property stays visible. Consumers branch on the concrete class by passing an
 * OoiSnippetAction to apply, and derive changed copies through newBuilder, since the interface has
 * no setters.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.NoClass;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.CommunityInfo;
import com.zendelix.sdk.objects.ooi.Meta;
import com.zendelix.sdk.objects.ooi.RelatedRegion;

/**
 * The short form of a content object, as lists, maps and search show it. Jackson picks the class
 * from the existing "type" property, whose values are the {@link OoiType} JSON names. With NoClass
 * as the default, an unknown type deserializes to null instead of failing.
 * {@link com.zendelix.sdk.objects.ooi.verbose.OoiDetailed} names its own classes for the same
 * type values.
 */
@JsonSubTypes({
        // Each name here has to equal the JSON name of an OoiType constant, case included, for
        // example "skiresort" but "skiRun". A new type needs an entry here, a constant in OoiType
        // and an overload in OoiSnippetAction to be read and dispatched.
        @JsonSubTypes.Type(value = TourSnippet.class, name = "tour"),
        @JsonSubTypes.Type(value = TrackSnippet.class, name = "track"),
        @JsonSubTypes.Type(value = PoiSnippet.class, name = "poi"),
        @JsonSubTypes.Type(value = HutSnippet.class, name = "hut"),
        @JsonSubTypes.Type(value = LodgingSnippet.class, name = "lodging"),
        @JsonSubTypes.Type(value = GastronomySnippet.class, name = "gastronomy"),
        @JsonSubTypes.Type(value = SkiResortSnippet.class, name = "skiresort"),
        @JsonSubTypes.Type(value = RegionSnippet.class, name = "region"),
        @JsonSubTypes.Type(value = BasketSnippet.class, name = "basket"),
        @JsonSubTypes.Type(value = ChallengeSnippet.class, name = "challenge"),
        @JsonSubTypes.Type(value = CommentSnippet.class, name = "comment"),
        @JsonSubTypes.Type(value = ConditionSnippet.class, name = "condition"),
        @JsonSubTypes.Type(value = TaskSnippet.class, name = "task"),
        @JsonSubTypes.Type(value = FacilitySnippet.class, name = "facility"),
        @JsonSubTypes.Type(value = EventSnippet.class, name = "event"),
        @JsonSubTypes.Type(value = StorySnippet.class, name = "story"),
        @JsonSubTypes.Type(value = ImageSnippet.class, name = "image"),
        @JsonSubTypes.Type(value = UserSnippet.class, name = "user"),
        @JsonSubTypes.Type(value = OrganizationSnippet.class, name = "organization"),
        @JsonSubTypes.Type(value = SocialGroupSnippet.class, name = "socialGroup"),
        @JsonSubTypes.Type(value = TeamActivitySnippet.class, name = "teamActivity"),
        @JsonSubTypes.Type(value = WebcamSnippet.class, name = "webcam"),
        @JsonSubTypes.Type(value = DocumentSnippet.class, name = "document"),
        @JsonSubTypes.Type(value = GuideSnippet.class, name = "guide"),
        @JsonSubTypes.Type(value = LiteratureSnippet.class, name = "literature"),
        @JsonSubTypes.Type(value = OfferSnippet.class, name = "offer"),
        @JsonSubTypes.Type(value = KnowledgePageSnippet.class, name = "knowledgePage"),
        @JsonSubTypes.Type(value = LandingPageSnippet.class, name = "landingPage"),
        @JsonSubTypes.Type(value = CustomPageSnippet.class, name = "customPage"),
        @JsonSubTypes.Type(value = AccessibilityReportSnippet.class, name = "accessibilityReport"),
        @JsonSubTypes.Type(value = AvalancheReportSnippet.class, name = "avalancheReport"),
        @JsonSubTypes.Type(value = MountainLiftSnippet.class, name = "mountainLift"),
        @JsonSubTypes.Type(value = CrossCountrySkiRunSnippet.class, name = "crossCountrySkiRun"),
        @JsonSubTypes.Type(value = SkiRunSnippet.class, name = "skiRun"),
        @JsonSubTypes.Type(value = SledgingTrackSnippet.class, name = "sledgingTrack"),
        @JsonSubTypes.Type(value = SnowShoeingTrackSnippet.class, name = "snowShoeingTrack"),
        @JsonSubTypes.Type(value = WinterHikingTrackSnippet.class, name = "winterHikingTrack"),
        @JsonSubTypes.Type(value = OtherSnippet.class, name = "other")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = NoClass.class)
public interface OoiSnippet extends Identifiable, Validatable {

    // Not checked by isValid in Ooi, so it can be null on a valid snippet.
    String getTitle();

    // With EXISTING_PROPERTY, Jackson writes no separate type id when serializing. This getter's
    // value, written under its OoiType JSON name, is what lets the JSON be read back into the same
    // class.
    OoiType getType();

    Category getCategory();

    ApiLocation getPoint();

    Meta getMeta();

    IdObject getPrimaryImage();

    RelatedRegion getPrimaryRegion();

    CommunityInfo getCommunityInfo();

    /**
     * Double dispatch: calls the handle overload of the action for this object's class.
     */
    void apply(OoiSnippetAction action);

    // Returns a builder already holding this snippet's values; changes go on the builder, and
    // build() yields a new object, while Ooi keeps its own fields final.
    Ooi.OoiBaseBuilder<?, ? extends OoiSnippet> newBuilder();
}
