package app.game;

import app.game2.GameMode;
import app.levelselect.EpisodeData;

/**
 * Episode entry with its leaderboard, mode and remote-config tuning keys.
 */
public class LevelInfo extends EpisodeData {

    public int leaderboardResId;
    public GameMode levelType;
    public String[] tuningKeys;
    public int randomLevelsStart;

    /**
     * randomLevelsStart is kept here and not passed to EpisodeData.
     */
    public LevelInfo(int id, String name, int levelCount, int randomLevelsStart, int nameResId,
                     String group, int leaderboardResId, GameMode levelType,
                     String[] tuningKeys) {
        super(id, name, levelCount, nameResId, group);
        this.leaderboardResId = leaderboardResId;
        this.levelType = levelType;
        this.tuningKeys = tuningKeys;
        this.randomLevelsStart = randomLevelsStart;
    }

}
