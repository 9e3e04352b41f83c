package com.zendelix.sdk.objects.ooi.verbose;

/**
 * The winter sports tracks (ski runs, cross-country runs, sledging, snowshoeing and winter hiking
 * tracks), so that they can be labelled alike.
 */
public interface WinterSportsTrackOoiDetailed extends OoiDetailed {
}
