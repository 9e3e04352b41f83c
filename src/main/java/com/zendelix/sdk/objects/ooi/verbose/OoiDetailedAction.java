/*
 * Declares one handle overload for each detailed content type, 37 in all, so a caller can branch
 * on the concrete type without instanceof checks. Each detailed class's apply passes this, and the
 * static type of this picks the overload at compile time. There are no default methods, so every
 * implementation must provide all overloads, and adding a detailed type means adding an overload
 * here.
 */
package com.zendelix.sdk.objects.ooi.verbose;

/**
 * Visitor over the detailed types: {@link OoiDetailed#apply(OoiDetailedAction)} calls the overload
 * for the object's own class.
 */
public interface OoiDetailedAction {

    /**
     * Overloads return nothing, so an implementation keeps any result in its own fields or acts
     * through side effects.
     */
    void handle(Tour tour);

    void handle(Track track);

    void handle(Poi poi);

    void handle(Hut hut);

    void handle(Lodging lodging);

    void handle(Gastronomy gastronomy);

    void handle(SkiResort skiResort);

    void handle(Region region);

    void handle(Basket basket);

    void handle(Challenge challenge);

    void handle(Comment comment);

    void handle(Condition condition);

    void handle(Task task);

    void handle(Facility facility);

    void handle(Event event);

    void handle(Story story);

    void handle(Image image);

    void handle(User user);

    void handle(Organization organization);

    void handle(SocialGroup socialGroup);

    void handle(TeamActivity teamActivity);

    void handle(Webcam webcam);

    void handle(Document document);

    void handle(Guide guide);

    void handle(Literature literature);

    void handle(Offer offer);

    void handle(KnowledgePage knowledgePage);

    void handle(LandingPage landingPage);

    void handle(CustomPage customPage);

    void handle(AccessibilityReport accessibilityReport);

    void handle(AvalancheReport avalancheReport);

    void handle(MountainLift mountainLift);

    void handle(CrossCountrySkiRun crossCountrySkiRun);

    void handle(SkiRun skiRun);

    void handle(SledgingTrack sledgingTrack);

    void handle(SnowShoeingTrack snowShoeingTrack);

    void handle(WinterHikingTrack winterHikingTrack);
}
