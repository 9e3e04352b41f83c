package app.ui.snippet

import androidx.constraintlayout.widget.ConstraintLayout

/** Card of the five winter sport track types, laid out like [OtherContentHolder]'s. */
class WinterSportsTrackContentHolder(contentView: ConstraintLayout) : OtherContentHolder(contentView)
