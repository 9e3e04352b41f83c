package app.ui.snippet

import androidx.constraintlayout.widget.ConstraintLayout

/** Card of a POI, laid out like [OtherContentHolder]'s. */
class PoiContentHolder(contentView: ConstraintLayout) : OtherContentHolder(contentView)
