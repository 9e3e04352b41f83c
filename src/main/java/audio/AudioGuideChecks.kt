package audio

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/** Which contents carry an audio guide: the spoken track of a point or a tour is an audio file of one of its images. */
object AudioGuideChecks {

    @JvmStatic
    fun isAvailableFor(snippet: OoiSnippet): Boolean = snippet.type == OoiType.POI || snippet.type == OoiType.TOUR

    @JvmStatic
    fun hasAudioGuide(detailed: OoiDetailed): Boolean = audioUrlOf(detailed) != null

    /** The URL of the first audio file among the content's images, or null. */
    @JvmStatic
    fun audioUrlOf(detailed: OoiDetailed): String? =
        detailed.images.orEmpty().firstNotNullOfOrNull { image -> image.audioInfo?.url?.takeIf { it.isNotBlank() } }
}
