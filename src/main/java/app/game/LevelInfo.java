package app.game;

import app.game2.GameMode;
import app.levelselect.EpisodeData;

/**
 * Episode entry with star threshold, mode and tags.
 */
public class LevelInfo extends EpisodeData {

    public int starThreshold;
    public GameMode levelType;
    public String[] tags;
    public int levelNumber;

    /**
     * episodeNumber is kept in levelNumber and not passed to EpisodeData.
     */
    public LevelInfo(int id, String name, int levelCount, int episodeNumber, int order,
                     String description, int starThreshold, GameMode levelType,
                     String[] tags) {
        super(id, name, levelCount, order, description);
        this.starThreshold = starThreshold;
        this.levelType = levelType;
        this.tags = tags;
        this.levelNumber = episodeNumber;
    }

}
