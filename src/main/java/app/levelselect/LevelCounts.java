package app.levelselect;

/**
 * An entry of a level, containing the level number and respective stars and
 * score.
 */
public class LevelCounts {
	/** Level number. */
	public int level;

	/** Star count. */
	public int stars;

	/** Score. */
	public int score;

	/** Episode id and completed levels: the same values as level and score. */
	public int episodeId, completedLevels;

	/** Sum of the level scores (the quickplay argument). */
	public int scoreSum;

	public LevelCounts(int level) {
		this.episodeId = this.level = level;
		this.stars = 0;
		this.score = 0;
	}

	/**
	 * Stars come from filter, score from quickplayLevel and scoreSum from quickplay.
	 */
	public LevelCounts(int level, int filter, int quickplay, int quickplayLevel) {
		this.episodeId = this.level = level;
		this.stars = filter;
		this.completedLevels = this.score = quickplayLevel;
		this.scoreSum = quickplay;
	}
}
