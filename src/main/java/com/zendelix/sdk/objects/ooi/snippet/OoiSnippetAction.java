/*
 * Splits handling by snippet class into one method per class. An implementation must provide all
 * 38 overloads, so a new snippet class with its own overload forces a change in every
 * implementation.
 */
package com.zendelix.sdk.objects.ooi.snippet;

/**
 * Visitor over the snippet types: {@link OoiSnippet#apply(OoiSnippetAction)} calls the overload for
 * the snippet's own class. Snippets without an overload of their own (such as {@link OtherSnippet})
 * reach {@link #handle(OoiSnippet)}.
 */
public interface OoiSnippetAction {

    /**
     * Overloads are chosen at compile time from the argument's static type. Calling handle
     * directly with a variable typed OoiSnippet therefore goes to the generic overload even for a
     * TourSnippet; apply is what reaches the specific one.
     */
    void handle(TourSnippet snippet);

    void handle(TrackSnippet snippet);

    void handle(PoiSnippet snippet);

    void handle(HutSnippet snippet);

    void handle(LodgingSnippet snippet);

    void handle(GastronomySnippet snippet);

    void handle(SkiResortSnippet snippet);

    void handle(RegionSnippet snippet);

    void handle(BasketSnippet snippet);

    void handle(ChallengeSnippet snippet);

    void handle(CommentSnippet snippet);

    void handle(ConditionSnippet snippet);

    void handle(TaskSnippet snippet);

    void handle(FacilitySnippet snippet);

    void handle(EventSnippet snippet);

    void handle(StorySnippet snippet);

    void handle(ImageSnippet snippet);

    void handle(UserSnippet snippet);

    void handle(OrganizationSnippet snippet);

    void handle(SocialGroupSnippet snippet);

    void handle(TeamActivitySnippet snippet);

    void handle(WebcamSnippet snippet);

    void handle(DocumentSnippet snippet);

    void handle(GuideSnippet snippet);

    void handle(LiteratureSnippet snippet);

    void handle(OfferSnippet snippet);

    void handle(KnowledgePageSnippet snippet);

    void handle(LandingPageSnippet snippet);

    void handle(CustomPageSnippet snippet);

    void handle(AccessibilityReportSnippet snippet);

    void handle(AvalancheReportSnippet snippet);

    void handle(MountainLiftSnippet snippet);

    void handle(CrossCountrySkiRunSnippet snippet);

    void handle(SkiRunSnippet snippet);

    void handle(SledgingTrackSnippet snippet);

    void handle(SnowShoeingTrackSnippet snippet);

    void handle(WinterHikingTrackSnippet snippet);

    /**
     * Also selected for any argument whose static type is OoiSnippet or Ooi, whatever its runtime
     * class.
     */
    void handle(OoiSnippet snippet);
}
