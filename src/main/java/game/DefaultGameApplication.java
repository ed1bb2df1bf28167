/*
 * Implements GameApplication with an empty callback, so sign-in changes are accepted and ignored.
 */
package game;

/**
 * Used by the menu when the Application is no GameApplication: nothing listens to sign-in changes.
 */
public class DefaultGameApplication implements GameApplication {
    @Override
    public void onSignInStateChanged() {
    }
}
