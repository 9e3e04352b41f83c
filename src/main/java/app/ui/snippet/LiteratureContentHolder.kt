package app.ui.snippet

import androidx.constraintlayout.widget.ConstraintLayout

/** Card of a literature entry, laid out like [OtherContentHolder]'s. */
class LiteratureContentHolder(contentView: ConstraintLayout) : OtherContentHolder(contentView)
