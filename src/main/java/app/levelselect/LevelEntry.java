package app.levelselect;

/**
 * An entry of a level, containing the level number and its star count.
 */
public class LevelEntry implements Comparable {
	/** Level number. */
	public int level;

	/** Star count. */
	public int stars;

	public LevelEntry(int level, int stars) {
		this.level = level;
		this.stars = stars;
	}

	/**
	 * Orders by level only. Entries for the same level compare equal whatever their stars.
	 */
	@Override
	public int compareTo(Object another) {
		LevelEntry casted = (LevelEntry) another;
		return this.level < casted.level ? -1 : this.level > casted.level ? 1 : 0;
	}
}
