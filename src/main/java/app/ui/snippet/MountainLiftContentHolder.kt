package app.ui.snippet

import androidx.constraintlayout.widget.ConstraintLayout

/** Card of a mountain lift, laid out like [OtherContentHolder]'s. */
class MountainLiftContentHolder(contentView: ConstraintLayout) : OtherContentHolder(contentView)
