package audioguides

import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/** The audio guide of a content: those of its images that carry audio. */
object AudioGuides {

    @JvmStatic
    fun getAudioImages(ooi: OoiDetailed?): List<Image> = ooi?.images.orEmpty().filter { it.audioInfo != null }

    @JvmStatic
    fun hasAudioGuide(ooi: OoiDetailed?): Boolean = getAudioImages(ooi).isNotEmpty()
}
