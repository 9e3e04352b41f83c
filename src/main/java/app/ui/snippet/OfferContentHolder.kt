package app.ui.snippet

import androidx.constraintlayout.widget.ConstraintLayout

/** Card of an offer (large list and flat text), laid out like [OtherContentHolder]'s. */
class OfferContentHolder(contentView: ConstraintLayout) : OtherContentHolder(contentView)
