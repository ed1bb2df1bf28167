/*
 * Immutable episode record of id, name, level count and name resource; the constructor's group
 * argument is not kept.
 */
package app.levelselect;

public class EpisodeData {
	public final int episodeId;
	public final String name;
	public final int levelCount;
	public final int nameResId;
	
	public EpisodeData(int episodeId, String name, int levelCount, int nameResId, String group) {
		this.episodeId = episodeId;
		this.name = name;
		this.levelCount = levelCount;
		this.nameResId = nameResId;
	}
}
