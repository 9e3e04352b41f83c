package app.cards

/** Hears the actions of the discover cards. */
interface CardActionListener {
    fun onCardAction(action: CardAction)
}
