package app.ui.snippet

import androidx.constraintlayout.widget.ConstraintLayout

/** Card of a region, laid out like [OtherContentHolder]'s. */
class RegionContentHolder(contentView: ConstraintLayout) : OtherContentHolder(contentView)
