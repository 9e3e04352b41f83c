package app.ui.snippet

import androidx.constraintlayout.widget.ConstraintLayout

/** Card of a ski resort, laid out like [OtherContentHolder]'s. */
class SkiresortContentHolder(contentView: ConstraintLayout) : OtherContentHolder(contentView)
