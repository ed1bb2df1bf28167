package gameover;

/**
 * The owner of a game-over view; its buttons' click listeners (app.ui.gameover) cast it to the
 * activity's own type.
 */
public interface LevelOverViewListener {
}
