/*
 * Defines the playable episodes as two static arrays, classic and puzzle, one entry each, and
 * indexes both by episode id in episodesById when the class loads.
 */
package app.sprite;

import android.util.SparseArray;

import app.game.LevelInfo;
import app.game2.GameMode;

import com.garvorix.shooter.R;

public class EpisodeRegistry
{
	public static LevelInfo[] classicEpisodes = {
		new LevelInfo(100, "levels/levels", 42500, 18000, R.string.episode_difficulty_introduction, "Classic", R.string.leaderboard_stars, new GameMode.NarrowMode(), new String[] {null, "defaults_episode_classic_stars_2", "defaults_episode_classic_stars_3"})
	};
	
	public static LevelInfo[] puzzleEpisodes = {
		new LevelInfo(200, "levels/levels", 42500, 18000, R.string.episode_difficulty_introduction, "Puzzle", R.string.leaderboard_stars__puzzle_mode, new GameMode.WideMode(), new String[] {"defaults_episode_puzzle_stars_1", "defaults_episode_puzzle_stars_2", "defaults_episode_puzzle_stars_3"})
	};
	
	public static SparseArray<LevelInfo> episodesById = new SparseArray<LevelInfo>();
	
	static {
		// Classic entries go in first, then puzzle ones; because SparseArray.put replaces, a
		// shared id would resolve to the puzzle entry. The index is built only once, so later
		// changes to the arrays are not reflected in it.
		for (int i = 0; i < classicEpisodes.length; i++) {
			episodesById.put(classicEpisodes[i].episodeId, classicEpisodes[i]);
		}
		for (int i = 0; i < puzzleEpisodes.length; i++) {
			episodesById.put(puzzleEpisodes[i].episodeId, puzzleEpisodes[i]);
		}
	}
}
