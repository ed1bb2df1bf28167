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

	/** Sum of the level scores. */
	public int scoreSum;

	public LevelCounts(int level) {
		this.episodeId = this.level = level;
		this.stars = 0;
		this.score = 0;
	}

	/**
	 * score holds the completedLevels value too.
	 */
	public LevelCounts(int level, int stars, int scoreSum, int completedLevels) {
		this.episodeId = this.level = level;
		this.stars = stars;
		this.completedLevels = this.score = completedLevels;
		this.scoreSum = scoreSum;
	}
}
