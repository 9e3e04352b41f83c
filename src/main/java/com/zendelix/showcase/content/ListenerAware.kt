package com.zendelix.showcase.content

import app.comments.ui.ChallengeActionListener

/** A view that forwards the actions its taps ask for to a listener. */
interface ListenerAware {

    fun setActionListener(listener: ChallengeActionListener)
}
