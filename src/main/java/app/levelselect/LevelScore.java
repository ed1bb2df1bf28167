/*
 * Holds one level's score and stars for an episode; compareTo orders by episode id, then level
 * number, and casts its argument, so comparing with any other type throws ClassCastException.
 */
package app.levelselect;

public class LevelScore implements Comparable {

	/** Level number */
	public int levelNumber;

	public int score;

	/** Number of stars */
	public int stars;

	/** Episode number */
	public int episodeId;

	public LevelScore(int episodeId, int level, int score, int stars) {
		this.episodeId = episodeId;
		this.levelNumber = level;
		this.score = score;
		this.stars = stars;
	}

	@Override
	public int compareTo(Object another) {
		LevelScore casted = (LevelScore) another;
		return this.episodeId < casted.episodeId ? -1 : this.episodeId > casted.episodeId ? 1 : this.levelNumber < casted.levelNumber ? -1 : this.levelNumber > casted.levelNumber ? 1 : 0;
	}
}
