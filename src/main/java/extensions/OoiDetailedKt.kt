package extensions

import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/** Places that take a request for dates: stays (lodgings, huts, from/to) and tables (gastronomy, date/time). */
fun OoiDetailed.isInquireable(): Boolean = type == OoiType.LODGING || type == OoiType.HUT || type == OoiType.GASTRONOMY
