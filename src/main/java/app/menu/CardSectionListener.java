package app.menu;

/**
 * Receives the menu action that a card of the user page asks for; the community page implements it.
 */
public interface CardSectionListener {

    void performAction(MenuAction menuAction);
}
