/*
 * Plays one level, read from the launching intent's data URI, on a GameView. onCreate wires
 * GameView events to a status view, a sound pool and a result overlay, then loads the level. The
 * continue and retry buttons both hide the overlay and reload the same level text. The level text
 * is a space-separated list of integers. Its first two are the two-star and three-star move
 * limits, and the rest go to the game engine. Lifecycle callbacks are forwarded to GameView, and
 * onDestroy also releases the sound pool.
 */
package com.garvorix.shooter.gui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import com.garvorix.shooter.R;

import com.garvorix.utils.games.GameOverView2;
import app.game.GameSettings;
import app.util.NumberListParser;
import gameover.OnStarAnimationEndListener;

public class GameBoardTestActivity extends Activity {

	GameView gameView;
	View overlayView;
	GameOverView2 controlPanel;
	private GameStateView statusView;

	/**
	 * Set by loadLevel from the first two numbers of the level text, and read when a level ends to
	 * rate it.
	 */
	int twoStarLimit, threeStarLimit;
	private GameSettings gameSettings;
	private SoundPool soundPool;

	private int starSoundId;
	private int defaultSoundId;
	private int failSoundId;
	private int warnSoundId;
	private int winSoundId;
	/**
	 * Maps GameView sound event codes to SoundPool sample ids. Codes with no entry play nothing.
	 */
	private SparseIntArray soundIdMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.activity_game_board_test);

		gameView = (GameView) findViewById(R.id.gameView);
		gameView.setOnGameViewEventListener(new GameView.OnGameViewEventListener() {

			@Override
			public void onMovesChanged(int moves) {
				statusView.setMoves(moves);
			}

			@Override
			public void onSoundRequested(int soundId) {
				// Integer.MIN_VALUE marks a missing entry, so an unmapped code such as 7 is silent
				// even when sound is on.
				int targetId = soundIdMap.get(soundId, Integer.MIN_VALUE);
				if (targetId != Integer.MIN_VALUE) {
					if (gameSettings.soundEnabled) {
						soundPool.play(targetId, 1.0f, 1.0f, 0, 0, 1.0f);
					}
				}
			}

			@Override
			public void onLevelFinished(boolean levelCleared, int moves,
					boolean levelChanged) {
				// The three-star limit is checked first. With twoStarLimit 30 and threeStarLimit
				// 20, 18 moves gives 3 stars, 25 gives 2 and 35 gives 1. A failed level keeps 0
				// and shows no stars.
				int stars = 0;
				if (levelCleared) {
					if (moves <= threeStarLimit) {
						stars = 3;
					} else {
						if (moves <= twoStarLimit) {
							stars = 2;
						} else {
							stars = 1;
						}
					}
				}
				controlPanel.setLeaderboardButtonVisibility(View.GONE);

				overlayView.setVisibility(View.VISIBLE);

				if (levelCleared) {
					controlPanel.starsView.setVisibility(View.VISIBLE);
					controlPanel.showStars(stars, levelChanged);

					String text = String.format(Locale.getDefault(), "%s: %d",
							getString(R.string.moves), moves);
					controlPanel.showResult(true, false, false, moves);
					controlPanel.titleText.setText(text);
				} else {
					controlPanel.showResult(false, false, true, moves);
				}
			}
		});
		// The listener above reads statusView, overlayView, controlPanel and gameSettings, so
		// these must be assigned before GameView raises an event.
		statusView = (GameStateView) findViewById(R.id.status);

		overlayView = findViewById(R.id.overlay);
		controlPanel = (GameOverView2) findViewById(R.id.controlPanel);

		controlPanel.starsView
				.setOnStarAnimationEndListener(new OnStarAnimationEndListener() {
					@Override
					public void onStarAnimationEnd() {
						if (gameSettings.soundEnabled) {
							soundPool
									.play(starSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
						}
					}
				});

		// go to next level
		controlPanel.continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				overlayView.setVisibility(View.GONE);
				gameView.setEnabled(true);
				loadLevel();
			}
		});

		// close this screen
		controlPanel.menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameBoardTestActivity.this.finish();
			}
		});

		// retry this level, hide the dialog, enable the game view, load the
		// level
		controlPanel.retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				overlayView.setVisibility(View.GONE);
				gameView.setEnabled(true);
				loadLevel();

			}
		});
		controlPanel
				.leaderboardButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

		// Created after the listeners are registered but before loadLevel. Both sound callbacks
		// read soundEnabled from it.
		gameSettings = new GameSettings(this);

		// Up to four sounds can play at once on the music stream, the same stream the volume keys
		// control.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		starSoundId = soundPool.load(this, R.raw.star_sound, 0);
		defaultSoundId = soundPool.load(this, R.raw.pop, 0);
		failSoundId = soundPool.load(this, R.raw.fail, 0);
		warnSoundId = soundPool.load(this, R.raw.warning_no_more_moves, 0);
		winSoundId = soundPool.load(this, R.raw.complete, 0);
		soundIdMap = new SparseIntArray();

		// game view sound events mapped to loaded sounds
		soundIdMap.put(4, defaultSoundId);
		soundIdMap.put(1, defaultSoundId);
		soundIdMap.put(2, warnSoundId);
		soundIdMap.put(3, defaultSoundId);
		soundIdMap.put(5, failSoundId);
		soundIdMap.put(6, winSoundId);

		// Loads the level, then leaves the board in the same state as after continue or retry:
		// overlay hidden and game view enabled.
		loadLevel();
		overlayView.setVisibility(View.GONE);
		gameView.setEnabled(true);

	}

	// call this method when you start new level
	final void loadLevel() {
		// reset progress
		statusView.setLevel(0);
		statusView.setRecord(0, Integer.MIN_VALUE);
		// read all lines into a string
		String levelString = readLevelText();

		if (levelString == null) {
			throw new RuntimeException(
					"Failed to load levelString for intent stream");
		}

		// parse string into level data, the first two entries are star limits
		List<Integer> out = NumberListParser.parseIntList(levelString, ' ');

		// set star criteria and pass the level to the engine
		twoStarLimit = out.remove(0);
		// The two remove(0) calls need at least two numbers, or they throw. For example, "30 20 5
		// 5 1 2" gives twoStarLimit 30, threeStarLimit 20 and passes [5, 5, 1, 2] to the engine.
		threeStarLimit = out.remove(0);
		// While the engine is running, the level is sent as message 1 carrying the list. Otherwise
		// it is loaded directly.
		if (gameView.gameEngine.running) {
			gameView.gameEngine.postMessage(1, 0, 0, out);
		} else {
			gameView.gameEngine.loadLevel(out);
		}
	}

	// reads the level text from the intent's data uri
	private String readLevelText() {
		Uri uri = getIntent().getData();

		InputStream in = null;
		StringBuilder sb = new StringBuilder();
		try {
			in = getContentResolver().openInputStream(uri);
			InputStreamReader reader = new InputStreamReader(in);
			BufferedReader buffy = new BufferedReader(reader);
			String line;
			while ((line = buffy.readLine()) != null) {

				// Each line is trimmed and followed by one space, so numbers on separate lines
				// stay apart. The final trim drops the last space, so "30 20\n 5 5 " becomes "30
				// 20 5 5".
				sb.append(line.trim()).append(' ');
			}

		} catch (IOException e) {
			// Read failures are rethrown unchecked. The finally block still closes the stream and
			// ignores any error from closing it.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}

		}

		return sb.toString().trim();
	}

	@Override
	public void onResume() {
		super.onResume();
		gameSettings.attach(this);
		// Resume and pause are forwarded to GameView so its game loop follows the activity's
		// lifecycle.
		gameView.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		gameView.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		gameView.destroy();
		// Releases the sound samples after GameView is destroyed. No sound can be played through
		// this pool afterwards.
		soundPool.release();
	}

}
