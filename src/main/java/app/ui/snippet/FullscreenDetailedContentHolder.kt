package app.ui.snippet

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The fullscreen picture card with details (style 12): over the picture, the title with the
 * category and region line and the teaser, bound as on the large list card.
 */
class FullscreenDetailedContentHolder(contentView: ConstraintLayout) : OtherContentHolder(contentView)
