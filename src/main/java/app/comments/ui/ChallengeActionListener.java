package app.comments.ui;

/**
 * Receives the action that a section of the detail page asks for (a button, a label, a link), and
 * one that the page itself requests. The detail page implements it and runs the action on the
 * content it shows.
 */
public interface ChallengeActionListener {

    void onVerboseAction(OoiAction action);

    void onVerboseActionRequested(OoiAction action);
}
