package app.game;

import app.game2.GameMode;
import app.levelselect.EpisodeData;

/**
 * Episode entry with star threshold, mode and tags.
 */
public class LevelInfo extends EpisodeData {

    public int achievementResId;
    public GameMode levelType;
    public String[] configPrefix;
    public int randomLevelsStart;

    /**
     * episodeNumber is kept in randomLevelsStart and not passed to EpisodeData.
     */
    public LevelInfo(int id, String name, int levelCount, int episodeNumber, int order,
                     String description, int starThreshold, GameMode levelType,
                     String[] tags) {
        super(id, name, levelCount, order, description);
        this.achievementResId = starThreshold;
        this.levelType = levelType;
        this.configPrefix = tags;
        this.randomLevelsStart = episodeNumber;
    }

}
