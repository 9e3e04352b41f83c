package extensions

import com.zendelix.sdk.objects.ooi.verbose.WinterSportsTrackOoiDetailed

/** The difficulty label of a winter sports track; the track objects carry no difficulty, so none. */
fun difficultyLabelOf(track: WinterSportsTrackOoiDetailed): String? = null
