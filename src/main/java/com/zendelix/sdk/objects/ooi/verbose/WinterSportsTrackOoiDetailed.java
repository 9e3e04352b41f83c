package com.zendelix.sdk.objects.ooi.verbose;

/**
 * The common base of the winter sports tracks (ski runs, cross-country runs, sledging, snowshoeing
 * and winter hiking tracks), so that they can be labelled alike.
 */
public abstract class WinterSportsTrackOoiDetailed extends OoiDetailed {

    protected WinterSportsTrackOoiDetailed(OoiDetailedBuilder<?, ?> builder) {
        super(builder);
    }
}
