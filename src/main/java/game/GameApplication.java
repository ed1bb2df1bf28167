/*
 * Declares the single callback the menu calls on the Application after a sign-in or sign-out.
 */
package game;

/**
 * An Application that wants to hear when the menu's sign-in state changes.
 */
public interface GameApplication {
    void onSignInStateChanged();
}
