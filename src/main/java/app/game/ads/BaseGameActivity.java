/*
 * Runs one bubble-shooter board. onCreate builds the top bar, banner, rewarded video client,
 * sounds and engine listener, loads the episode's LevelInfo through the subclass's loadLevelData,
 * and then calls startLevel, which reads one gzipped line of level numbers and hands it to the
 * engine. When the engine reports a finished level through ControllerListener, showGameOver grades
 * the stars, logs analytics, stores the score, updates achievements and offers coins, extra moves,
 * a rating prompt and confetti. addExtraMoves and resetLevel bring the player back to the board
 * through showGameBoard. onResume and onPause start and stop the game loop thread and the replay
 * receiver, and onSaveInstanceState keeps the level index and extra-move counters across
 * re-creation.
 */
package app.game.ads;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;

import app.rewarded.RewardClient;
import app.rewarded.RewardedProvider;
import app.rewarded.providers.admob.AdMobRewardedProvider;
import app.rewarded.providers.analytics.AnalyticsRewardedListener;
import app.game.common.DeviceUtils;
import app.game.common.LevelTuning;
import app.rewards.ClaimBonusClickListener;
import app.rewards.CoinManager;
import app.rewards.DismissClickListener;
import app.rewards.ExtraMovesClickListener;
import app.game.common.coins.InsufficientCoinsClickListener;
import app.game.common.coins.InsufficientCoinsMovesClickListener;
import app.rewards.MovesRewardClickListener;
import app.rewards.RatingPrompter;
import app.rewards.RemoveAdsClickListener;
import app.rewards.ReviewInfoListener;
import app.rewards.ReviewVoidListener;
import app.rewards.SpendCoinsClickListener;
import app.util.NumberListParser;
import app.util.SignInDialog;
import app.util.SoundCache;
import app.game.common.view.CompatNoticeView;
import game.view.SnapshotDisplay;
import app.game.GameSettings;
import app.game.LevelInfo;
import app.game2.GameMode;
import app.sprite.BubbleGameView;
import app.receiver.NotifyReceiver;
import app.receiver.Prefs;
import app.util2.AppUtils;
import app.game.utils.LaterClickListener;
import app.game.utils.NoThanksClickListener;
import app.util3.PrefCodec;
import app.util3.PreferenceStore;
import app.game.utils.RadixCodec;
import app.game.utils.RateClickListener;
import app.util3.SeededRandom;
import app.util3.StoreLinks;
import app.compat.OptionsMenuCompat;
import app.ui.gameover.BuyExtraMovesView;
import app.ui.gameover.WatchVideoButton;
import app.levelselect.EpisodeData;
import app.levelselect.LevelCounts;
import app.levelselect.LevelScore;
import app.levelselect.LevelScoreStore;

import com.welremex.ConfettiView;

import common.ConfettiRenderer;

import confetti.EmitterConfig;
import confetti.FadeSettings;
import confetti.ParticleConfig;
import confetti.ParticleSystem;
import confetti.Shape;
import confetti.Size;
import confetti.Spawn;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.garvorix.shooter.R;
import com.garvorix.shooter.gui.GameStateView;
import com.garvorix.shooter.gui.GameView;
import com.garvorix.utils.EmptySimpleView;
import com.garvorix.utils.games.GameOverView2;
import com.garvorix.utils.games.StarsView;
import com.garvorix.utils.games.TopBarView;

import gameover.LevelOverViewListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPInputStream;

public abstract class BaseGameActivity extends AdsBaseActivity {

    public static final int UNSET = 0;

    /**
     * The player sees, and analytics and achievements use, currentLevel + 1. Replay broadcasts and
     * restored state write the index back here before a level starts.
     */
    public int currentLevel; // level index, 0 based

    /**
     * This is the saved-state key for currentLevel. onSaveInstanceState stores the value under
     * PrefCodec.encode of this key, and onCreate falls back to a plain getInt under the raw key
     * when the encoded entry is missing.
     */
    private static final String mCurrentLevel = "mCurrentLevel";
    /**
     * Holds the episode description from loadLevelData: level asset name, level type, counts,
     * tuning keys and resource ids. onCreate throws when it is null, so later code reads it
     * without checks.
     */
    public LevelInfo levelData;

    /**
     * The value is 0 for the default removal, 1 when config test_bubble_blowup_scheme is "shrink"
     * and 2 for "blow". Any non-zero scheme also switches to the remove_bubbles_2 sound on the
     * SoundPool path.
     */
    public int bubbleBlowupScheme = 0;

    /**
     * Grants an ad-free period ending time milliseconds from now. The deadline is written with
     * commit, not apply, so it is stored before the method returns. Only the banner and the
     * remove-ads button are hidden here; updateAdVisibility later decides when they return.
     * Example: time 600000 puts timeWithoutAds ten minutes ahead.
     */
    public static void applyAdFreeTime(BaseGameActivity baseGameActivity, long time) {
        GameSettings gameSettings = baseGameActivity.gameSettings;
        gameSettings.timeWithoutAds = System.currentTimeMillis() + time;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseGameActivity);
        PreferenceStore.Editor editor = new PreferenceStore(defaultSharedPreferences).edit();
        editor.putLong("PREF_TIME_WITHOUT_ADS_KEY", gameSettings.timeWithoutAds);
        editor.editor.commit();
        ViewGroup adView = baseGameActivity.adView;
        if (adView != null) {
            // INVISIBLE rather than GONE keeps the space the banner holder takes in the layout.
            adView.setVisibility(View.INVISIBLE);
        }
        baseGameActivity.topBar.setRemoveAdsButtonVisibility(View.INVISIBLE);
    }

    /**
     * These are the saved-state keys for extraMoves and extraMoveCount, encoded with PrefCodec in
     * the same way as mCurrentLevel.
     */
    private static final String mExtraMoveGiven = "mExtraMoveGiven";
    private static final String mExtraMoveGiveCount = "mExtraMoveGiveCount";
    /**
     * Plays an id from soundIds or starHitSoundId. With a SoundPool the id is a pool sample id,
     * played once at full volume on both channels. On legacy devices it is a raw resource id
     * looked up in SoundCache, and a clip that is still playing is not restarted, so an
     * overlapping hit of the same sound is dropped. Nothing plays while sound is off in the
     * settings.
     */
    public static void playSound(BaseGameActivity baseGameActivity, int id) {
        if (baseGameActivity.gameSettings.soundEnabled) {
            if (baseGameActivity.soundPool != null) {
                baseGameActivity.soundPool.play(id, 1.0f, 1.0f, 0, 0, 1);
            } else if (baseGameActivity.soundPlayers != null) {
                MediaPlayer mediaPlayer = baseGameActivity.soundPlayers.players.get(id, null);
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        }
    }

    public GameView gameView;
    public EmptySimpleView emptyView;
    public GameStateView gameStateView;

    public GameOverView2 gameOverView;

    public ConfettiView confettiView;

    public WatchVideoButton rewardBonusButton;

    public BuyExtraMovesView extraMovesView;

    public TopBarView topBar;

    public AdView adView;

    public RewardClient rewardedVideo;

    public boolean levelStarted;

    public boolean showAdOnGameOver;
    public boolean showAdOnWin;

    /**
     * Shot logging needs config log_shooting_sequence, a level type that uses seeded colors and
     * currentLevel at or above logShootingMinLevel. shootAngles then collects each shot for the
     * game-over event.
     */
    public boolean logShooting;
    public int logShootingMinLevel;
    public ArrayList<Double> shootAngles;
    /**
     * Holds the angles decoded from a replay broadcast. It stays null until ReplayReceiver fills
     * it, and every broadcast replaces it.
     */
    public ArrayList<Double> replayAngles = null;
    /**
     * startLevel sets these thresholds for star grading: a win in at most threeStarMoves moves
     * earns 3 stars, in at most twoStarMoves earns 2, and otherwise earns 1.
     */
    public int threeStarMoves;
    public int twoStarMoves;

    /**
     * The level's bubble budget after LevelTuning. When a level line gives zero thresholds, 0.8
     * and 0.6 of this budget become the defaults.
     */
    public int maxBubbles;
    public int spareCount;

    // coins
    public CoinManager coinWallet;
    /**
     * extraMoves sums the moves granted in the current level, and extraMoveCount counts the
     * grants. startLevel resets both. The count is checked against extra_moves_max_count and
     * decides which offers include a video.
     */
    public int extraMoves;
    public int extraMoveCount;

    public RatingPrompter ratingHelper;
    public SoundPool soundPool;
    public SoundCache soundPlayers;

    /**
     * Maps the engine's sound event types 1 to 7 to the ids loaded in onCreate: landing knock,
     * removal, shovel move and wall bounce.
     */
    public SparseIntArray soundIds;
    public int starHitSoundId;
    /**
     * True from onPause until the next onResume.
     */
    public boolean paused;

    // a level result held back by the engine until its countdown ends (WeakHandler)
    public boolean pendingSuccess;
    public int pendingSpareCount;

    /**
     * The engine's listener: GameView's handler (WeakHandler) hands it the level result and the
     * shot angles.
     */
    public abstract static class ControllerListener implements GameView.OnGameViewEventListener {
        public final BaseGameActivity activity;

        public ControllerListener(BaseGameActivity activity) {
            this.activity = activity;
        }

        /**
         * Receives the win flag and the moves used. The instance created in onCreate forwards them
         * to showGameOver with showAd set to true.
         */
        public abstract void onFinishLevel(boolean win, int moves);

        public abstract void onShoot(double angle);
    }

    /**
     * The game-over view's listener: its buttons (app.ui.gameover) act on this activity.
     */
    public static class GameOverListener implements LevelOverViewListener {
        public final BaseGameActivity activity;

        public GameOverListener(BaseGameActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen window flags come from remote config and are set before setContentView
        // inflates the board layout.
        if (remoteConfig.getBoolean("ui_game_on_full_screen")) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } // full screen games

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.game_board_layout);

        GameMode.randomColors = new GameSettings(this).soundSettingsLoaded;
        // GameMode holds static switches that the engine reads, so they are set here, before
        // startLevel loads the first level.
        GameMode.colorMustExist = remoteConfig.getBoolean("ui_shooting_bubble_color_must_exist");
        GameMode.allowBubbleSwitch = remoteConfig.getBoolean("ui_allow_shooting_bubble_switch");
        topBar = (TopBarView) findViewById(R.id.top_bar_view);
        // The remove-ads dialog offers ten minutes, 600000 ms, matching the "10" it displays, paid
        // for with coins or a rewarded video. Buy falls back to the insufficient-coins listener
        // when coins are below ITEM_REMOVE_ADS_COST. The video button is removed when no rewarded
        // ad is loaded at the moment the dialog opens.
        topBar.setRemoveAdsButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseGameActivity.this.logButtonClick("top_bar_remove_ads");
                // SpendCoinsClickListener gets this callback, which applies the ad-free time
                // through the static applyAdFreeTime once the coins are spent.
                CoinManager.RemoveAdsCallback removeAdsCallback = new CoinManager.RemoveAdsCallback() {
                    public void applyAdFreeTime(long time) {
                        BaseGameActivity.applyAdFreeTime(BaseGameActivity.this, time);
                    }
                };
                BaseGameActivity baseGameActivity = BaseGameActivity.this;
                CoinManager coinManager = baseGameActivity.coinWallet;
                RewardClient rewardClient = baseGameActivity.rewardedVideo;
                NumberFormat numberFormat = NumberFormat.getInstance();
                final Dialog dialog = new Dialog(baseGameActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_buy_remove_ads);
                ((TextView) dialog.findViewById(R.id.textViewMinutesWithoutAds)).setText(numberFormat.format(10L));
                ((TextView) dialog.findViewById(R.id.textViewTimeWithoutAdsCost)).setText(numberFormat.format(CoinManager.ITEM_REMOVE_ADS_COST));
                dialog.findViewById(R.id.buttonCancel).setOnClickListener(new DismissClickListener(coinManager, dialog));
                View buyButton = dialog.findViewById(R.id.buttonBuy);
                if (coinManager.coins < CoinManager.ITEM_REMOVE_ADS_COST) {
                    buyButton.setOnClickListener(new InsufficientCoinsClickListener(coinManager));
                } else {
                    buyButton.setOnClickListener(new SpendCoinsClickListener(coinManager, removeAdsCallback, 600000L, dialog));
                }
                View watchButton = dialog.findViewById(R.id.buttonWatchVideo);
                if (rewardClient != null && rewardClient.isLoaded()) {
                    watchButton.setOnClickListener(new RemoveAdsClickListener(coinManager, rewardClient, 600000L, dialog));
                } else {
                    watchButton.setVisibility(View.GONE);
                }
                dialog.show();
            }
        });

        this.ratingHelper = new RatingPrompter(this);
        coinWallet = new CoinManager();
        // Every coin change, whether from a purchase, a bonus or a reward, is mirrored in the top
        // bar.
        coinWallet.listener = new CoinManager.CoinListener() {
            public void onCoinChange(final long coins) {
                BaseGameActivity.this.topBar.setCoins(coins);
            }
        };
        gameView = (GameView) findViewById(R.id.gameView);
        // Both onLevelStarted and onShoot set levelStarted. startLevel already gives each level an
        // empty shootAngles list, and onLevelStarted replaces it with a fresh one when the logging
        // rules apply, so only shots from the current attempt are counted.
        gameView.setOnGameViewEventListener(new ControllerListener(this) {
            public void onFinishLevel(boolean win, int moves) {
                BaseGameActivity.this.showGameOver(win, moves, true);
            }
            public void onLevelStarted() {
                BaseGameActivity.this.levelStarted = true;
                if (BaseGameActivity.this.logShooting && BaseGameActivity.this.levelData.levelType.usesSeededColors() && BaseGameActivity.this.currentLevel >= BaseGameActivity.this.logShootingMinLevel) {
                    BaseGameActivity.this.shootAngles = new ArrayList<Double>();
                }
            }
            public void onShoot(double angle) {
                BaseGameActivity.this.levelStarted = true;
                if (BaseGameActivity.this.shootAngles != null) {
                    BaseGameActivity.this.shootAngles.add(angle);
                }
            }
        });
        this.emptyView = (EmptySimpleView) findViewById(R.id.emptySimpleView);
        confettiView = (ConfettiView) findViewById(R.id.confettiView);
        gameStateView = (GameStateView) findViewById(R.id.gameStateView);
        this.gameOverView = (GameOverView2) findViewById(R.id.game_over_view);
        this.gameOverView.setLevelOverViewListener(new GameOverListener(this));

        // The video and extra-moves views are built in code and inserted into the game-over
        // layout. Config ui_game_over_rewarded_buttons_middle decides whether the extra-moves view
        // sits above the buttons or in the center group.
        this.rewardBonusButton = new WatchVideoButton(this);
        this.extraMovesView = new BuyExtraMovesView(this);
        if (remoteConfig.getBoolean("ui_game_over_rewarded_buttons_middle")) {
            ((ViewGroup) this.gameOverView.findViewById(R.id.linear_layout_above_buttons)).addView(this.extraMovesView);
        } else {
            ((ViewGroup) this.gameOverView.findViewById(R.id.linear_layout_game_center)).addView(this.extraMovesView);
        }
        ((ViewGroup) this.gameOverView.findViewById(R.id.linear_layout_game_center)).addView(this.rewardBonusButton);
        // Aspect example: 1080 x 2340 gives 0.46, which is within 0.6, so a banner may show. 1600
        // x 2560 gives 0.625, so no banner is created.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        boolean portraitPhoneAspect = ((float) metrics.widthPixels) / ((float) metrics.heightPixels) <= 0.6f; // banners only on narrow (portrait) screens
        boolean showAds = shouldShowAds() && remoteConfig.getBoolean("ads_should_display_banners");
        ViewGroup adHolder = (ViewGroup) findViewById(R.id.adView);
        // When ads_personal_require_consent is set, banner requests carry the AdMob "npa" extra
        // for non-personalized ads, and the rewarded provider is created with personalization off.
        boolean npa = remoteConfig.getBoolean("ads_personal_require_consent");

        if (showAds && portraitPhoneAspect) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            if (npa) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            AdRequest adRequest = adRequestBuilder.build();
            String adUnit = getRemoteString("ads_admob_banner_ad_unit", "ca-app-pub-0000000000000000/0000000000");

            adView = new AdView(this);
            adView.setAdUnitId(adUnit);

            // Adaptive banners get an anchored size computed from the screen width in dp.
            // Otherwise the fixed 320x50 BANNER size is used and the holder keeps its layout
            // parameters.
            if (remoteConfig.getBoolean("ads_use_adaptive_banner")) {
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                // This converts the width to dp; for example, 1080 px at density 2.625 gives 411.
                int width = (int) (outMetrics.widthPixels / outMetrics.density);
                AdSize bannerSize = AdSize.BANNER;
                // anchored adaptive banner size for the current orientation
                Resources resources = (getApplicationContext() != null ? getApplicationContext() : this).getResources();
                DisplayMetrics displayMetrics;
                Configuration configuration;
                int screenHeight;
                if (resources != null && (displayMetrics = resources.getDisplayMetrics()) != null
                        && (configuration = resources.getConfiguration()) != null) {
                    int orientation = configuration.orientation;
                    screenHeight = Math.round((configuration.orientation == orientation ? displayMetrics.heightPixels
                            : displayMetrics.widthPixels) / displayMetrics.density);
                } else {
                    screenHeight = -1;
                }
                AdSize adSize;
                // When the display metrics or configuration are missing, the size is
                // AdSize.INVALID.
                if (screenHeight == -1) {
                    adSize = AdSize.INVALID;
                } else {
                    // The height is capped at both 90 dp and 15% of the screen height, then raised
                    // to at least 50 dp. Example: width 411 and screen height 914 give maxHeight =
                    // min(90, 137) = 90. Because 411 is not above 432, height = round(411 / 320 *
                    // 50) = 64, so the banner is 411 x 64.
                    int maxHeight = Math.min(90, Math.round(screenHeight * 0.15f));
                    int height;
                    // Wide screens scale from the 728x90 shape, middle widths from 468x60 or fixed
                    // steps, and narrow ones from 320x50. Example: width 700 gives round(700 / 728
                    // * 90) = 87.
                    if (width > 655) {
                        height = Math.round((width / 728.0f) * 90.0f);
                    } else if (width > 632) {
                        height = 81;
                    } else if (width > 526) {
                        height = Math.round((width / 468.0f) * 60.0f);
                    } else if (width > 432) {
                        height = 68;
                    } else {
                        height = Math.round((width / 320.0f) * 50.0f);
                    }
                    adSize = new AdSize(width, Math.max(Math.min(height, maxHeight), 50));
                }

                adView.setAdSize(adSize);

                // The holder is pinned to the parent's bottom and given the computed banner height
                // in pixels.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        adSize.getHeightInPixels(this));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adHolder.setLayoutParams(layoutParams);
            }
            else {
                adView.setAdSize(AdSize.BANNER);
            }

            // Any view left in the holder by the layout is replaced with this AdView.
            adHolder.removeAllViews();
            adHolder.addView(adView);

            // If loading throws, the holder is hidden and adView is set to null.
            // updateAdVisibility, onPause, onResume and onDestroy then skip the banner.
            try {
                adView.loadAd(adRequest);
                adView.setAdListener(new BannerAdListener(this));

            } catch (Throwable e) {
                e.printStackTrace();
                adHolder.setVisibility(View.GONE);
                adView = null;
            }
        }
        else {
            adHolder.setVisibility(View.GONE);
            adView = null;
        }

        // rewardedVideo stays null when ads are off or rewarded videos are disabled, and every
        // later use checks for that.
        this.rewardedVideo = null;
        if (shouldShowAds() && remoteConfig.getBoolean("ads_should_display_rewarded_videos")) {
            this.rewardedVideo = new RewardClient();
            String adUnit = getRemoteString("ads_admob_rewarded_ad_unit", "ca-app-pub-0000000000000000/1111111111");

            RewardedProvider adProvider = new AdMobRewardedProvider(this, adUnit, !npa);
            RewardClient rewardClient = this.rewardedVideo;
            int priority = (int) remoteConfig.getLong("ads_rewarded_priority_admob");
            // The AdMob provider joins the client only with a positive
            // ads_rewarded_priority_admob. With 0, the client still loads but has no AdMob
            // provider.
            if (priority > 0) {
                adProvider.priority = priority;
                adProvider.client = rewardClient;
                rewardClient.providers.add(adProvider);
            }

            AnalyticsRewardedListener adListener = new AnalyticsRewardedListener(analytics);
            this.rewardedVideo.listeners.add(adListener);

            // Loading starts here. onResume retries it whenever the client is not already loading.
            this.rewardedVideo.listener = new AdActivityHandler(this);
            this.rewardedVideo.load();
        }

        // Config test_bubble_blowup_scheme picks the removal animation passed to the engine:
        // "blow" gives 2, "shrink" gives 1 and any other value gives 0.
        String blowupTest = remoteConfig.getString("test_bubble_blowup_scheme");
        if ("blow".equals(blowupTest)) {
            bubbleBlowupScheme = 2;
        }
        else if ("shrink".equals(blowupTest)) {
            bubbleBlowupScheme = 1;
        }
        else {
            bubbleBlowupScheme = 0;
        }

        gameView.setBubbleBlowupScheme(bubbleBlowupScheme);

        // The defaults are raw resource ids. On the SoundPool path they are replaced with the
        // pool's sample ids, so soundIds always holds the kind of id that playSound expects for
        // the chosen path.
        int removeSound = R.raw.remove_bubbles;
        int bubbleLand2Sound = R.raw.knock_metal2;
        int bubbleWallBounceSound = R.raw.bubble_crack;
        int shovelMoveSound = R.raw.shovel_move;

        // Legacy devices play sounds through preloaded MediaPlayers in SoundCache, keyed by
        // resource id. Other devices use a four-stream SoundPool on the music stream.
        boolean useSoundCache = DeviceUtils.isLegacyDevice(this);

        if (useSoundCache) {
            soundPlayers = new SoundCache();
            soundPlayers.preload(this, R.raw.star_hit);
            starHitSoundId = R.raw.star_hit;
            soundPlayers.preload(this, R.raw.knock_metal2);
            soundPlayers.preload(this, R.raw.shovel_move);
            soundPlayers.preload(this, R.raw.remove_bubbles);
            soundPlayers.preload(this, R.raw.bubble_crack);
        } else {
            // params: max streams, stream type
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            starHitSoundId = this.soundPool.load(this, R.raw.star_hit, 0);
            shovelMoveSound = this.soundPool.load(this, R.raw.shovel_move, 0);
            bubbleWallBounceSound = this.soundPool.load(this, R.raw.bubble_crack, 0);
            bubbleLand2Sound = this.soundPool.load(this, R.raw.knock_metal2, 0);
            if (bubbleBlowupScheme != 0) {
                removeSound = R.raw.remove_bubbles_2;
            }

            removeSound = this.soundPool.load(this, removeSound, 0);
        }

        // Event types 1, 3 and 4 share the landing knock, and types 6 and 7 share the wall bounce.
        soundIds = new SparseIntArray();
        soundIds.put(4, bubbleLand2Sound);
        soundIds.put(1, bubbleLand2Sound);
        soundIds.put(2, removeSound);
        soundIds.put(3, bubbleLand2Sound);
        soundIds.put(5, shovelMoveSound);
        soundIds.put(6, bubbleWallBounceSound);
        soundIds.put(7, bubbleWallBounceSound);

        // Legacy devices also get a compatibility notice inside the game-over view, above its
        // buttons.
        if (DeviceUtils.isLegacyDevice(this)) {
            CompatNoticeView compatNotice = new CompatNoticeView(this);
            ((ViewGroup) this.gameOverView.findViewById(R.id.linear_layout_above_buttons)).addView(compatNotice);
        }

        // The episode comes from the launching intent, whose extras are read without a null check.
        // An episode with no level set throws.
        int episode = getIntent().getExtras().getInt("PARAM_EXTRA_EPISODE");
        this.levelData = loadLevelData(episode);

        if (this.levelData == null) {
            throw new RuntimeException("Failed to load levels data for episode: " + episode);
        }

        gameStateView.setEpisode(getString(levelData.nameResId));
        gameStateView.setDisplayRecord(false);

        // After re-creation the level is read back from a PrefCodec-encoded string. A missing
        // encoded entry gives -1 and falls back to a plain int under the raw key. The extra-move
        // values default to 0 when absent. On a fresh start the level comes from
        // PARAM_EXTRA_LEVEL.
        if (savedInstanceState != null) {
            String dataString = savedInstanceState.getString(PrefCodec.encode(mCurrentLevel));
            this.currentLevel = (int) (dataString != null ? PrefCodec.decodeLong(dataString) : -1L);
            if (this.currentLevel == -1) {
                this.currentLevel = savedInstanceState.getInt(mCurrentLevel);
            }
            dataString = savedInstanceState.getString(PrefCodec.encode(mExtraMoveGiven));
            this.extraMoves = (int) (dataString != null ? PrefCodec.decodeLong(dataString) : 0L);
            dataString = savedInstanceState.getString(PrefCodec.encode(mExtraMoveGiveCount));
            this.extraMoveCount = (int) (dataString != null ? PrefCodec.decodeLong(dataString) : 0L);
        } else {
            this.currentLevel = getIntent().getExtras().getInt("PARAM_EXTRA_LEVEL");
        }

        showAdOnGameOver = remoteConfig.getBoolean("ads_display_on_game_over");
        showAdOnWin = remoteConfig.getBoolean("ads_display_on_win");

        // Both logging settings feed the conditions checked in onLevelStarted and showGameOver.
        logShooting = remoteConfig.getBoolean("log_shooting_sequence");
        logShootingMinLevel = (int) remoteConfig.getLong("log_shooting_sequence_min_level");

        BubbleGameView bubbleGameView = gameView.gameEngine;
        bubbleGameView.arrowVisible = gameSettings.aimArrowEnabled;
        bubbleGameView.showAimGuide = gameSettings.shootingTraceEnabled;

        // The trace width factor is clamped to the range 0.5 to 4. Without a Firebase config it
        // starts at 0 and becomes 0.5. Examples: 6.0 becomes 4.0, and 1.2 stays 1.2.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseConfig = remoteConfig.firebaseConfig;
        double traceWidthFactor = 0.0;
        if (firebaseConfig != null) {
            traceWidthFactor = firebaseConfig.getDouble("ui_shooting_trace_width_factor");
        }
        float shootingTraceWidth = (float) traceWidthFactor;
        boolean shootingTraceColorful = remoteConfig.getBoolean("ui_shooting_trace_colorful");

        if (shootingTraceWidth < 0.5f) { shootingTraceWidth = 0.5f; }

        bubbleGameView.traceWidthFactor = shootingTraceWidth > 4.0f ? 4.0f : shootingTraceWidth;
        bubbleGameView.colorAimLine = shootingTraceColorful;
        topBar.setVisibility(View.VISIBLE);

        // The restart button is offered only for shovel type 2 levels, and resetLevel applies the
        // same rule after a game over.
        if (this.levelData.levelType.shovelType() == 2) {
            topBar.setRestartButtonVisibility(View.VISIBLE);
            topBar.setRestartButtonOnClickListener(new RestartLevelClickListener(this));
        } else {
            topBar.setRestartButtonVisibility(View.GONE);
        }

        // startLevel clears the extra moves; after a re-creation the level in play keeps them
        int givenExtraMoves = this.extraMoves, givenExtraMoveCount = this.extraMoveCount;
        startLevel();
        this.extraMoves = givenExtraMoves;
        this.extraMoveCount = givenExtraMoveCount;
        showGameBoard();
    }

    public void onLayoutReady() {
    }

    /**
     * Resources are released in this order: banner, rewarded providers, then, after super, the
     * game loop thread, its bitmaps, its queued messages and every sound source, both the engine's
     * and this activity's.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (rewardedVideo != null) {
            for (int i = 0; i < rewardedVideo.providers.size(); i++) {
                rewardedVideo.providers.get(i).onDestroy(this);
            }
            rewardedVideo.listeners = null;
        }

        super.onDestroy();

        // The loop thread is stopped before its bitmaps are destroyed and the list is set to null.
        gameView.gameLoop.stopThread();
        if (gameView.gameLoop.bitmaps != null) {
            for (int i = 0; i < gameView.gameLoop.bitmaps.size(); i++) {
                gameView.gameLoop.bitmaps.get(i).destroy();
            }
            gameView.gameLoop.bitmaps = null;
        }
        gameView.gameLoop.clearMessages();

        if (gameView.soundPool != null) {
            gameView.soundPool.release();
            gameView.soundPool = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Each cached MediaPlayer is released before the map is cleared and the cache dropped.
        if (soundPlayers != null) {
            SparseArray<MediaPlayer> sounds = soundPlayers.players;
            for (int i = 0; i < sounds.size(); i++) {
                MediaPlayer sound = sounds.valueAt(i);
                sound.release();
            }
            soundPlayers.players.clear();
            soundPlayers = null;
        }
    }

    @Override
    public void onPause() {
        paused = true;

        // unregisterReceiver throws when the receiver is not registered, for example if onResume
        // never ran. The exception is only logged so the rest of onPause still runs.
        try {
            unregisterReceiver(replayReceiver);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }

        if (adView != null) {
            adView.pause();
        }

        if (rewardedVideo != null) {
            for (int i = 0; i < rewardedVideo.providers.size(); i++) {
                rewardedVideo.providers.get(i).onPause(this);
            }
        }

        super.onPause();

        // The loop is stopped, and every GameView.MESSAGE_TYPES message is dropped from the
        // handler, so queued engine events do not reach the activity while it is paused. onResume
        // starts a new thread.
        gameView.gameLoop.stopThread();
        for (int messageType : GameView.MESSAGE_TYPES) {
            gameView.handler.removeMessages(messageType);
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so replays are accepted only while the
     * activity is in front.
     */
    public final BroadcastReceiver replayReceiver = new ReplayReceiver(this);

    /**
     * Replays a logged shot sequence. The "level" extra has the form episode-number-digits, which
     * matches the first two parts of the analytics level string, with number 1-based. Every two
     * characters of digits decode to one angle. Malformed input throws instead of being ignored.
     */
    public static class ReplayReceiver extends BroadcastReceiver {
        public final BaseGameActivity activity;

        public ReplayReceiver(BaseGameActivity baseGameActivity) {
            this.activity = baseGameActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"com.garvorix.shooter.broadcast.REPLAY_GAME".equals(intent.getAction())) {
                return;
            }
            if (intent.getExtras() == null) {
                throw new NullPointerException("intent.getExtras()");
            }
            String levelParam = intent.getExtras().getString("level");
            if (levelParam == null) {
                throw new RuntimeException("Missing 'level' extra in broadcast message intent");
            }
            String[] levelId = levelParam.split("-");
            if (levelId.length != 3) {
                throw new RuntimeException("Level parameter invalid: " + levelParam);
            }
            final BaseGameActivity activity = this.activity;
            int episode = Integer.parseInt(levelId[0]);
            int number = Integer.parseInt(levelId[1]);
            String angleDigits = levelId[2];

            // replayAngles is replaced on every broadcast. An odd digit count throws when only one
            // character is left.
            activity.replayAngles = new ArrayList<Double>();
            int offset = 0;
            // each shot angle is two base-64 digits
            while (offset < angleDigits.length()) {
                if (RadixCodec.alphabet.length > 64) {
                    throw new IllegalArgumentException("base 64");
                }
                if (offset > angleDigits.length()) {
                    throw new IllegalArgumentException("Out of range: " + angleDigits + ", start: " + offset);
                } else if (offset + 2 > angleDigits.length()) {
                    throw new IllegalArgumentException("Out of range: " + angleDigits + ", start: " + offset + ", length: 2");
                } else {
                    // Two base-64 digits give result = first * 64 + second, which ranges from 0 to
                    // 4095. Example: digit values 24 and 34 give 1570, so the angle is (1570 +
                    // 0.5) / 1000 - PI/2, about -0.0003. The 0.5 centers the value inside the
                    // thousandth that the logging side truncated to.
                    int result = 0;
                    for (int i = 0; i < 2; i++) {
                        char c = angleDigits.charAt(offset + i);
                        result = (result * 64) + RadixCodec.digitValues.get(c);
                    }
                    double angle = (((double) result) + 0.5d) / 1000.0d;
                    activity.replayAngles.add(angle - (Math.PI / 2));
                    offset += 2;
                }
            }

            // The episode's level set is reloaded, then the board is shown and the level at index
            // number - 1 is started.
            activity.levelData = activity.loadLevelData(episode);

            if (activity.levelData == null) {
                throw new RuntimeException("Failed to load levels data for episode: " + episode);
            }

            activity.currentLevel = number - 1;
            activity.showGameBoard();
            activity.startLevel();
        }
    }

    @Override
    public void onResume() {
        paused = false;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garvorix.shooter.broadcast.REPLAY_GAME");
        // sent from outside the app (adb), so the receiver is exported (a flag Android 13+ asks for);
        // only a sender holding DUMP, as the shell does, reaches it
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(replayReceiver, filter, Manifest.permission.DUMP, null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(replayReceiver, filter, Manifest.permission.DUMP, null);
        }
        if (adView != null) {
            adView.resume();
        }

        if (rewardedVideo != null) {
            for (int i = 0; i < rewardedVideo.providers.size(); i++) {
                rewardedVideo.providers.get(i).onResume(this);
            }

            if (!rewardedVideo.loading) {
                rewardedVideo.load();
            }
        }

        super.onResume();

        // A new engine SoundPool is created on every resume after any earlier one is released, and
        // onDestroy releases the last one.
        if (gameView.soundPool != null) {
            gameView.soundPool.release();
            gameView.soundPool = null;
        }
        gameView.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // Any old thread is stopped before a new GameViewThread starts, so only one loop runs.
        // lastTime starts at the moment of the resume.
        if (gameView.gameLoop.thread != null) {
            gameView.gameLoop.stopThread();
        }
        gameView.gameLoop.running = true;
        gameView.gameLoop.lastTime = System.currentTimeMillis();
        (gameView.gameLoop.thread = new Thread(gameView.gameLoop, "GameViewThread")).start();

        // Coins are reloaded on each resume and shown in the top bar before updateAdVisibility
        // runs.
        NotifyReceiver.Listener listener = NotifyReceiver.defaultListener;
        coinWallet.load(this, listener);
        topBar.setCoins(coinWallet.coins);
        updateAdVisibility();
        // Once the next bonus time has passed, a non-cancelable dialog shows DAILY_BONUS_COINS,
        // and only its collect button, through ClaimBonusClickListener, closes it. The dialog is
        // skipped while the activity is finishing.
        if (coinWallet.nextBonusTime() > System.currentTimeMillis()) {
            new GameSettings(this);
        } else if (!isFinishing()) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            Dialog dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_bonus_collect);
            ((TextView) dialog.findViewById(R.id.textViewBonusValue)).setText(numberFormat.format(CoinManager.DAILY_BONUS_COINS));
            dialog.findViewById(R.id.buttonBonusCollect).setOnClickListener(new ClaimBonusClickListener(coinWallet, listener, dialog));
            dialog.show();
        }

        // A stored flag marks rewarded extra moves as earned. It is cleared before the moves are
        // added, so a second resume does not add them again.
        if (gameSettings.rewardedExtraMovesGranted) {
            gameSettings.saveRewardedExtraMoves(this, false);
            addExtraMoves(levelData.levelType.extraMoves());
        }

        // installTime returns -1 when the time is unknown. Otherwise the difference is taken
        // between whole UTC day numbers, so an install at 23:00 UTC followed by a play at 01:00
        // UTC counts as day 1.
        long daysSinceInstall = AppUtils.installTime(this);
        if (daysSinceInstall != -1) {
            daysSinceInstall = (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS) - (daysSinceInstall / DateUtils.DAY_IN_MILLIS);
        } else {
            daysSinceInstall = -1;
        }

        // retention_day_1 is logged at most once, guarded by a flag in the default preferences.
        if (daysSinceInstall == 1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (!prefs.getBoolean("retention_day_1", false)) {
                Bundle extras = new Bundle();
                analytics.logEvent("retention_day_1", extras);
                prefs.edit().putBoolean("retention_day_1", true).apply();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (bundle == null) {
            throw new NullPointerException("bundle");
        } else {
            // Each value is formatted with PrefCodec.numberFormat and encoded, under an encoded
            // key. onCreate reads them back with PrefCodec.decodeLong.
            String key = PrefCodec.encode(mCurrentLevel);
            NumberFormat numberFormat = PrefCodec.numberFormat;
            bundle.putString(key, PrefCodec.encode(numberFormat.format(this.currentLevel)));
            bundle.putString(PrefCodec.encode(mExtraMoveGiven), PrefCodec.encode(numberFormat.format(this.extraMoves)));
            bundle.putString(PrefCodec.encode(mExtraMoveGiveCount), PrefCodec.encode(numberFormat.format(this.extraMoveCount)));
        }
    }

    @Override
    public void onSignInSucceeded() {
        // After sign-in, the saved-game snapshot display is refreshed and the options menu is
        // rebuilt.
        SnapshotDisplay.refresh(this, getSnapshotsClient(), false);
        OptionsMenuCompat.invalidator.invalidate(this);
    }

    /**
     * showAd is true when the engine reports a finished level. Grading example: threeStarMoves 12,
     * twoStarMoves 16 and 14 moves used give 2 stars. Any loss gives 0.
     */
    public void showGameOver(final boolean success, final int movesUsed, final boolean showAd) {
        // An interstitial is tried only when showAd and ads_display_on_game_over hold and, for a
        // win, ads_display_on_win also holds. showedAd records whether one actually showed, and it
        // later turns off the star animation.
        boolean showedAd = showAd && showAdOnGameOver && (!success || showAdOnWin) && showInterstitialIfReady();
        updateAdVisibility(); // since ad was shown

        final int stars = success
                ? movesUsed <= this.threeStarMoves ? 3
                : movesUsed <= this.twoStarMoves ? 2
                : 1
                : 0;

        // Without ui_display_game_over_back_menu, the menu button is INVISIBLE after a loss,
        // keeping its place, and GONE after a win.
        if (this.remoteConfig.getBoolean("ui_display_game_over_back_menu")) {
            this.gameOverView.setMenuButtonVisibility(View.VISIBLE);
        } else {
            GameOverView2 gameOverView = this.gameOverView;
            if (!success) {
                gameOverView.setMenuButtonVisibility(View.INVISIBLE);
            } else {
                gameOverView.setMenuButtonVisibility(View.GONE);
            }
        }

        // Retry is hidden only after a 3-star win, unless ui_display_game_over_retry_on_3_stars
        // keeps it.
        if (this.remoteConfig.getBoolean("ui_display_game_over_retry_on_3_stars") || !success || stars != 3) {
            this.gameOverView.setRetryButtonVisibility(View.VISIBLE);
        } else {
            this.gameOverView.setRetryButtonVisibility(View.GONE);
        }

        if (showAd) {
            // Level ids combine the episode and the 1-based level, zero padded: episode 3 with
            // currentLevel 41 gives "03-00042". value is 1 for a win, and is_random is 1 when the
            // level type does not use seeded colors.
            String level = String.format(Locale.US, "%02d-%05d", this.levelData.episodeId, this.currentLevel + 1);
            Bundle eventBundle = new Bundle();
            eventBundle.putString("level", level);
            eventBundle.putLong("value", stars > 0 ? 1 : 0);
            eventBundle.putInt("extra_moves", this.extraMoves);
            eventBundle.putLong("is_random", this.levelData.levelType.usesSeededColors() ? 0 : 1);

            if (success) {
                eventBundle.putLong("stars", stars);
                eventBundle.putLong("moves", movesUsed);
            }

            if (success && this.logShooting) {
                // The sequence is logged only when exactly one angle was recorded per move used
                // and the level still meets the logging rules.
                if (this.shootAngles != null && this.shootAngles.size() == movesUsed && this.levelData.levelType.usesSeededColors() && this.currentLevel >= this.logShootingMinLevel) {
                    StringBuilder stringBuilder = new StringBuilder();
                    boolean ok = true;
                    // each shot angle is encoded as two base-64 digits
                    for (int i = 0; i < this.shootAngles.size(); i++) {
                        double angle = this.shootAngles.get(i);
                        // An angle outside -PI/2 to PI cancels the whole sequence. Otherwise the
                        // angle is shifted by PI/2 and kept in thousandths: angle 0 gives 1570,
                        // written as two base-64 digits with values 24 and 34. A one-digit result
                        // gets alphabet[0] in front.
                        if (angle < -Math.PI / 2 || angle > Math.PI) {
                            ok = false;
                            break;
                        }
                        int intPart = (int) ((angle + Math.PI / 2) * 1000.0);
                        if (RadixCodec.alphabet.length > 64) {
                            throw new IllegalArgumentException("base 64");
                        }
                        if (intPart < 0) {
                            throw new IllegalArgumentException("n < 0 : " + intPart);
                        }
                        StringBuilder digits = new StringBuilder();
                        RadixCodec.appendDigits(digits, 64, intPart);
                        while (digits.length() < 2) {
                            digits.insert(0, RadixCodec.alphabet[0]);
                        }
                        stringBuilder.append(digits.toString());
                    }

                    // The digit string is split into parameters of at most 100 characters, named
                    // shoot_angle_0, shoot_angle_1 and so on. For example, 130 characters (65
                    // shots) give one 100-character part and one 30-character part.
                    if (ok) {
                        int index = 0;
                        while (index < stringBuilder.length()) {
                            int len = 100;
                            if (index + 100 < stringBuilder.length()) {
                                len = index + 100;
                            } else {
                                len = stringBuilder.length();
                            }
                            String value = stringBuilder.substring(index, len);
                            int part = index / 100;
                            index += 100;
                            eventBundle.putString("shoot_angle_" + Integer.toString(part), value);
                        }
                    }
                }
            }

            // The event is logged for both wins and losses whenever showAd is true.
            analytics.logEvent("game_over_win_count", eventBundle);
        }

        // bonusCollected is true only for the first 3-star result on this level: either no earlier
        // score exists, or the earlier one had fewer than 3 stars.
        boolean bonusCollected = false;
        if (success) {
            // The store is always closed in finally, even when a query or a game-services call
            // throws.
            LevelScoreStore levelScoreStore = new LevelScoreStore(this);
            try {
                LevelScore levelScore = levelScoreStore.findScore(this.levelData.episodeId, this.currentLevel);
                levelScoreStore.saveScore(new LevelScore(this.levelData.episodeId, this.currentLevel, movesUsed, stars), levelScore, false);

                bonusCollected = stars == 3 && (levelScore == null || levelScore.stars < 3);

                /* UPDATE EPISODE ACHIEVEMENT */
                if (this.signedIn) {
                    int episodeId = this.levelData.episodeId;
                    // Sums this episode's scores, stars and completed levels, then submits the
                    // episode's star total to its leaderboard.
                    LevelCounts levelCounts = LevelScoreStore.readSummaries(levelScoreStore.db.rawQuery(
                            "SELECT episodeId, SUM(highscore) as scoreSum, SUM(stars) AS starsSum, SUM(CASE WHEN stars > 0 THEN 1 ELSE 0 END) AS completedLevels FROM EpisodeLevelScores WHERE episodeId = ? AND stars BETWEEN 0 AND 3 GROUP BY episodeId",
                            new String[]{LevelScoreStore.idFormat.format(episodeId)})).get(episodeId);
                    boolean allLevelsCollected = levelCounts.score > this.levelData.levelCount;
                    if (!allLevelsCollected) {
                        LeaderboardsClient gamesClient = this.getLeaderboardsClient();
                        String id = getString(this.levelData.leaderboardResId);
                        gamesClient.submitScore(id, levelCounts.stars);
                    }
                }

                /* UPDATE PACK LEADERBOARD */
                if (this.signedIn) {
                    // The snapshot description lists each stored episode as its name with counts,
                    // for example "Name (12/60)", joined by commas. An episode whose data cannot
                    // be loaded adds only the separator.
                    StringBuilder details = new StringBuilder();
                    SparseArray<LevelCounts> leaderboards = levelScoreStore.getEpisodeSummaries();
                    for (int i = 0; i < leaderboards.size(); i++) {
                        if (details.length() > 0) {
                            details.append(", ");
                        }
                        LevelCounts levelCounts = leaderboards.valueAt(i);
                        EpisodeData episodeData = loadLevelData(levelCounts.level);
                        if (episodeData != null) {
                            details.append(getString(episodeData.nameResId));
                            details.append(String.format(Locale.getDefault(), " (%d/%d)", levelCounts.score, episodeData.levelCount));
                        }
                    }

                    SnapshotDisplay.saveSnapshot(this, getSnapshotsClient(), 0, false, levelScoreStore, details.toString());
                }
            }
            finally {
                levelScoreStore.close();
            }

            // level achievements
            if (this.signedIn) {
                // 10-level achievement
                if (this.currentLevel + 1 >= 10) {
                    // The thresholds compare against the 1-based level just won and run again on
                    // every later win. Winning level 30 unlocks both the 10-level and 25-level
                    // achievements.
                    AchievementsClient gamesClient = this.getAchievementsClient();
                    String id = getString(R.string.achievement_10_levels);
                    gamesClient.unlock(id);
                }
                // 25-level achievement
                if (this.currentLevel + 1 >= 25) {
                    AchievementsClient gamesClient = this.getAchievementsClient();
                    String id = getString(R.string.achievement_25_levels);
                    gamesClient.unlock(id);
                }
                // 50-level achievement
                if (this.currentLevel + 1 >= 50) {
                    AchievementsClient gamesClient = this.getAchievementsClient();
                    String id = getString(R.string.achievement_50_levels);
                    gamesClient.unlock(id);
                }
                // 100-level achievement
                if (this.currentLevel + 1 >= 100) {
                    AchievementsClient gamesClient = this.getAchievementsClient();
                    String id = getString(R.string.achievement_100_levels);
                    gamesClient.unlock(id);
                }
                // 150-level achievement
                if (this.currentLevel + 1 >= 150) {
                    AchievementsClient gamesClient = this.getAchievementsClient();
                    String id = getString(R.string.achievement_150_levels);
                    gamesClient.unlock(id);
                }
            }
        }

        // After a loss, extra moves are offered until extraMoveCount reaches
        // extra_moves_max_count. Otherwise the view is hidden.
        if (showAd && !success && this.extraMoveCount < this.remoteConfig.getLong("extra_moves_max_count")) {

            CoinManager.MovesCallback movesCallback = new CoinManager.MovesCallback() {
                public void addExtraMoves(int moves) {
                    BaseGameActivity.this.addExtraMoves(moves);
                }
            };

            // A video is offered only when the interval is at most 1 or extraMoveCount is a
            // multiple of it. With interval 3, counts 0 and 3 offer a video, while counts 1 and 2
            // offer coins only.
            int rewardedInterval = (int) this.remoteConfig.getLong("extra_moves_show_rewarded_interval");
            boolean showAdExtraMoves = !(rewardedInterval > 1 && this.extraMoveCount % rewardedInterval != 0);
            final BuyExtraMovesView buyExtraMovesView = this.extraMovesView;
            final RewardClient rewardClient = showAdExtraMoves ? this.rewardedVideo : null;
            final int moves = this.levelData.levelType.extraMoves();
            if (buyExtraMovesView == null) {
                throw new NullPointerException("context");
            } else if ((this.coinWallet.coins < CoinManager.ITEM_EXTRA_MOVES_COST) && (rewardClient == null || !rewardClient.isLoaded())) {
                // The whole view is hidden when the player can neither afford
                // ITEM_EXTRA_MOVES_COST nor watch a loaded video.
                buyExtraMovesView.setVisibility(View.GONE);
            } else {
                buyExtraMovesView.setTextViewExtraMovesCount(moves);
                buyExtraMovesView.setTextViewExtraMovesCost(CoinManager.ITEM_EXTRA_MOVES_COST);
                // The buy button either spends coins for the level type's extra moves or shows the
                // insufficient-coins response.
                View buyButton = buyExtraMovesView.getBuyButton();
                if (this.coinWallet.coins < CoinManager.ITEM_EXTRA_MOVES_COST) {
                    buyButton.setOnClickListener(new InsufficientCoinsMovesClickListener(this.coinWallet));
                } else {
                    buyButton.setOnClickListener(new ExtraMovesClickListener(this.coinWallet, movesCallback, moves));
                }

                View watchButton = buyExtraMovesView.getWatchButton();
                if (rewardClient != null && rewardClient.isLoaded()) {
                    watchButton.setVisibility(View.VISIBLE);
                    watchButton.setOnClickListener(new MovesRewardClickListener(this.coinWallet, rewardClient, moves));
                } else {
                    watchButton.setVisibility(View.GONE);
                }
                buyExtraMovesView.setVisibility(View.VISIBLE);
            }

        }
        else {
            extraMovesView.setVisibility(View.GONE);
        }

        String bonusStr = null;
        // A first 3-star result pays 5 coins at once and labels the reward "+5" in the current
        // locale. That label also enables the double-coins video button below.
        if (showAd && success && stars == 3 && bonusCollected) {
            final int rewardCoins = 5;
            this.coinWallet.addCoins(this, rewardCoins);
            NumberFormat integerFormat = NumberFormat.getIntegerInstance();
            StringBuilder stringBuilder = new StringBuilder("+");
            bonusStr = stringBuilder.append(integerFormat.format(rewardCoins)).toString();
        }

        // Sign-in is suggested after winning level index 100, 200 and so on (1-based levels 101,
        // 201), only while signed out.
        if (success && currentLevel > 50 && currentLevel % 100 == 0) {
            if (!signedIn) {
                new SignInDialog(this, this).show();
            }
        }

        if (success) {
            gameOverView.setLeaderboardButtonVisibility(View.VISIBLE);
        } else {
            gameOverView.setLeaderboardButtonVisibility(View.GONE);
        }
        gameOverView.setVisibility(View.VISIBLE);
        if (success) {
            GameOverView2 gameOverView = this.gameOverView;
            // Stars animate only when no interstitial covered the result. Stars beyond the earned
            // count are made INVISIBLE.
            boolean animateStars = showAd && !showedAd;
            StarsView starsView = gameOverView.starsView;
            for (int i = 0; i < starsView.stars.length; i++) {
                if (i < stars) {
                    starsView.stars[i].setVisibility(View.VISIBLE);
                    if (animateStars) {
                        starsView.stars[i].startAnimation(starsView.starAnimations[i]);
                    }
                } else {
                    starsView.stars[i].setVisibility(View.INVISIBLE);
                }
            }
            // lastLevel tells the view that the episode has no next level.
            boolean lastLevel = this.currentLevel + 1 >= this.levelData.levelCount;
            gameOverView.showResult(true, bonusStr != null, lastLevel, 5);
        } else {
            this.gameOverView.showResult(false, false, false, 0);
        }
        // The double-coins button shows only when a bonus was paid and a rewarded ad is loaded.
        // The click handler checks again, since the ad may no longer be loaded by then.
        this.rewardBonusButton.setVisibility(View.GONE);
        if (bonusStr != null) {
            if (this.rewardedVideo != null && this.rewardedVideo.isLoaded()) {
                this.rewardBonusButton.setVisibility(View.VISIBLE);
                this.rewardBonusButton.setText(bonusStr);
                this.rewardBonusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseGameActivity.this.logButtonClick("rewarded_video_after_3_stars");
                        if (BaseGameActivity.this.rewardedVideo.isLoaded()) {
                            BaseGameActivity.this.rewardedVideo.show("3_stars_x2_coins", "reward_type_coins", 5);
                        }
                    }
                });
            }
        }
        // Rating prompts follow two paths. Before API 21, a dialog appears once launch_count
        // reaches 7 and 48 hours (172800000 ms) have passed since date_firstlaunch, which is then
        // reset to now; dontshowagain stops it. From API 21, the in-app review flow is requested
        // on the fourth call and launched on a later call once reviewInfo is present.
        if (success && showAd && this.remoteConfig.getBoolean("rating_should_request")) {
            RatingPrompter ratingPrompter = this.ratingHelper;
            if (Build.VERSION.SDK_INT < 21) {
                Context context = ratingPrompter.context;
                if (StoreLinks.storePageUrl(context, null, null, null) != null) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
                    if (!sharedPreferences.getBoolean("dontshowagain", false)) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // launch_count is raised on every winning game over that reaches here. It
                        // is saved with apply at the end whether or not the dialog shows.
                        long launchCount = sharedPreferences.getLong("launch_count", 0L) + 1L;
                        editor.putLong("launch_count", launchCount);
                        long firstLaunch = sharedPreferences.getLong("date_firstlaunch", 0L);
                        if (launchCount >= 7L && System.currentTimeMillis() >= firstLaunch + 172800000L) {
                            String appName = AppUtils.getAppName(context);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(String.format(context.getString(R.string.rater_rate_app), appName));
                            builder.setMessage(String.format(context.getString(R.string.rater_main_message), appName));
                            builder.setPositiveButton(R.string.rater2_rate, new RateClickListener(editor, null, context));
                            builder.setNeutralButton(R.string.rater2_later, new LaterClickListener(null));
                            builder.setNegativeButton(R.string.rater_no_thanks, new NoThanksClickListener(editor, null));
                            builder.show();
                            editor.putLong("date_firstlaunch", System.currentTimeMillis());
                        }
                        editor.apply();
                    }
                }
            } else if (ratingPrompter.ratingEnabled) {
                // requestCalls grows on every call. From 4 on, a review manager is created only
                // when none exists, so at most one request is pending.
                if ((ratingPrompter.requestCalls += 1L) >= 4L && ratingPrompter.reviewManager == null) {
                    Context context = ratingPrompter.context;
                    Context applicationContext = context.getApplicationContext();
                    Context reviewContext = applicationContext != null ? applicationContext : context;
                    Task<ReviewInfo> reviewTask = (ratingPrompter.reviewManager = ReviewManagerFactory.create(reviewContext)).requestReviewFlow();
                    ReviewInfoListener reviewInfoListener = new ReviewInfoListener(ratingPrompter);
                    reviewTask.addOnCompleteListener(reviewInfoListener);
                }
                ReviewInfo info = ratingPrompter.reviewInfo;
                // With reviewInfo present, the flow is launched, the last request time and a zero
                // call count are saved, and the prompter is reset and disabled. Without it, only
                // the call count is saved.
                if (info != null) {
                    try {
                        Task<Void> flowTask = ratingPrompter.reviewManager.launchReviewFlow(ratingPrompter.context, info);
                        ReviewVoidListener reviewVoidListener = new ReviewVoidListener(ratingPrompter);
                        flowTask.addOnCompleteListener(reviewVoidListener);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    PreferenceManager.getDefaultSharedPreferences(ratingPrompter.context).edit()
                            .putLong("PREF_LAST_RATING_REQUEST", System.currentTimeMillis())
                            .putLong("PREF_RATING_REQUEST_CALLS", 0L).apply();
                    ratingPrompter.reviewManager = null;
                    ratingPrompter.reviewInfo = null;
                    ratingPrompter.ratingEnabled = false;
                } else {
                    PreferenceManager.getDefaultSharedPreferences(ratingPrompter.context).edit()
                            .putLong("PREF_RATING_REQUEST_CALLS", ratingPrompter.requestCalls).apply();
                }
            }
        }
        this.topBar.setVisibility(View.VISIBLE);

        if (success && showAd && this.remoteConfig.getBoolean("ui_fire_confetti")) {
            final ConfettiView confettiView = this.confettiView;
            final float width = confettiView.getWidth();
            final float height = confettiView.getHeight();
            final List<ParticleConfig> configs = new ArrayList<>();
            EmitterConfig emitter = new EmitterConfig(300);
            emitter.emissionDuration = 1000L;
            final ParticleConfig.Builder emitConfigBuilder = new ParticleConfig.Builder(emitter);
            emitConfigBuilder.config.colors = new int[]{Color.RED, Color.GREEN, Color.BLUE};

            FadeSettings fadeOut = emitConfigBuilder.config.fadeSettings;
            fadeOut.fadeOut = true;
            fadeOut.durationMillis = 1000L;

            final Shape[] shapes = new Shape[]{
                    new Shape.Rectangle(0.5f),
                    new Shape.Star(),
                    new Shape.Circle(),
                    new Shape.Square()};

            emitConfigBuilder.config.shapes = shapes;

            final int type = new Random(System.currentTimeMillis()).nextInt(3);
            switch (type) {
                case 0: {
                    emitConfigBuilder.setDirection(0.0, 360.0);
                    emitConfigBuilder.setSpeed(10.0f, 15.0f);
                    Size[] sizes = new Size[]{
                            new Size(12, 1.0f)
                    };
                    emitConfigBuilder.config.sizes = sizes;
                    Spawn area = emitConfigBuilder.config.spawn;
                    area.minX = width / 2f;
                    area.minY = height / 2f;
                    break;
                }
                case 1: {
                    emitConfigBuilder.setDirection(230.0, 310.0);
                    emitConfigBuilder.setSpeed(10.0f, 15.0f);
                    Size[] sizes = new Size[]{
                            new Size(12, 1.0f)
                    };
                    emitConfigBuilder.config.sizes = sizes;
                    Spawn area = emitConfigBuilder.config.spawn;
                    area.minX = width / 2f;
                    area.minY = height / 2f;
                    break;
                }
                case 2: {
                    emitConfigBuilder.setDirection(60.0, 120.0);
                    emitConfigBuilder.setSpeed(5.0f, 15.0f);
                    Size[] sizes = new Size[]{
                            new Size(12, 5.0f)
                    };
                    emitConfigBuilder.config.sizes = sizes;
                    // emit along a line just above the top edge
                    Spawn area = emitConfigBuilder.config.spawn;
                    area.minX = -50.0f;
                    area.maxX = width + 50.0f;
                    area.minY = -100.0f;
                    area.maxY = -100.0f;
                    break;
                }
                default:
                    throw new RuntimeException("Unsupported animation type: " + type);
            }


            final ParticleConfig config = emitConfigBuilder.config;
            final ParticleSystem particleSystem = new ParticleSystem(config.spawn, config.velocity, config.sizes, config.shapes, config.colors, config.fadeSettings, config.emitter);
            config.system = particleSystem;
            configs.add(emitConfigBuilder.config);

            // Each config is queued to the renderer as a message with what set to 1, added under
            // the lock on pendingMessages.
            for (int i = 0; i < configs.size(); i++) {
                final ParticleConfig config1 = configs.get(i);
                ConfettiRenderer renderer = confettiView.renderer;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = config1;
                synchronized (renderer.pendingMessages) {
                    renderer.pendingMessages.add(message);
                }
            }
            this.confettiView.setVisibility(View.VISIBLE);
        }
    }

    /** Back from the game-over view to the board, before a level starts again. */
    public final void resetLevel() {
        if (this.levelData.levelType.shovelType() == 2) {
            this.topBar.setRestartButtonVisibility(View.VISIBLE);
        } else {
            this.topBar.setRestartButtonVisibility(View.GONE);
        }
        this.showGameBoard();
        this.topBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the game-over view and confetti and re-enables the board. The top bar is hidden for
     * level types without a move limit, and resetLevel shows it again right after.
     */
    public final void showGameBoard() {
        this.gameOverView.setVisibility(View.GONE);
        confettiView.setVisibility(View.INVISIBLE);
        gameView.setEnabled(true);
        if (!this.levelData.levelType.hasMoveLimit()) {
            this.topBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads currentLevel into the engine. It sets analytics user properties, resets levelStarted
     * and the extra-move counters, reads the level's line from the gzipped episode asset, derives
     * the bubble budget and star thresholds, recolors procedurally picked levels, and hands the
     * numbers to the engine.
     */
    public final void startLevel() {
        String levelGroup;
        // level_group buckets the 1-based number by its lower bound: 1 to 4 give "1", 5 to 9 give
        // "5", 42 gives "10", 730 gives "500", and 5000 or more gives "5000".
        int levelNumber = currentLevel + 1;
        if (levelNumber < 5) {
            levelGroup = "1";
        } else if (levelNumber < 10) {
            levelGroup = "5";
        } else if (levelNumber < 50) {
            levelGroup = "10";
        } else if (levelNumber < 100) {
            levelGroup = "50";
        } else if (levelNumber < 500) {
            levelGroup = "100";
        } else if (levelNumber < 1000) {
            levelGroup = "500";
        } else if (levelNumber < 5000) {
            levelGroup = "1000";
        } else {
            levelGroup = "5000";
        }
        analytics.setUserProperty("level_group", levelGroup);
        String userPercentile = remoteConfig.getString("user_percentile");
        analytics.setUserProperty("user_percentile", userPercentile);
        // NBO is set to "true" when ads were removed and is cleared with null otherwise.
        String nbo = gameSettings.adsRemoved ? "true" : null;
        analytics.setUserProperty("NBO", nbo);

        levelStarted = false;
        extraMoves = 0;
        extraMoveCount = 0;
        gameStateView.setLevel(currentLevel + 1);
        int levelLine = currentLevel;
        SeededRandom seededRandom = null;
        // levels past the stored ones are picked and recolored pseudo-randomly
        if (levelLine >= this.levelData.randomLevelsStart) {
            byte[] assetBytes = AppUtils.readAsset(this, "levels-data");
            seededRandom = new SeededRandom(assetBytes, levelLine, 10007);
            levelLine = seededRandom.nextInt(3000) + 2000;
        }
        String levelAsset = this.levelData.name;
        String levelString = null;
        InputStream is = null;

        try {
            // read level data
            {
                try {
                    is = getAssets().open(levelAsset);
                    GZIPInputStream gis = new GZIPInputStream(is);
                    // closing the gzip stream below ends its inflater and closes the asset
                    is = gis;
                    InputStreamReader isr = new InputStreamReader(gis);
                    BufferedReader br = new BufferedReader(isr);
                    String strLine;
                    int lineNumber = 0;

                    // Lines are counted from 0, so level index n reads line n. A file that is too
                    // short leaves levelString null, which throws below.
                    while ((strLine = br.readLine()) != null) {
                        if (lineNumber == levelLine) {
                            levelString = strLine;
                            break;
                        }
                        lineNumber++;
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (levelString == null) {
            throw new RuntimeException(String.format(Locale.US, "Failed to load levelString for episode: %d, level: %d ", this.levelData.episodeId, currentLevel));
        } else {
            // The line holds space-separated numbers. The first two are the initial star
            // thresholds. After they are removed, index 1 holds the bubble budget and indexes 2
            // and 3 hold the move-limit thresholds, which are also removed, so the engine never
            // receives them.
            List<Integer> levelValues = NumberListParser.parseIntList(levelString, ' ');
            this.twoStarMoves = levelValues.remove(0);
            this.threeStarMoves = levelValues.remove(0);
            this.shootAngles = new ArrayList<Double>();
            this.maxBubbles = levelValues.get(1);
            // Move-limit levels have their budget tuned by LevelTuning in slot 1, and the result
            // is written back so the engine uses the same budget.
            if (this.levelData.levelType.hasMoveLimit()) {
                this.maxBubbles = LevelTuning.adjust(this.remoteConfig, this.levelData.tuningKeys, this.maxBubbles, 1, this.currentLevel);
                levelValues.set(1, this.maxBubbles);
            }
            int parsedTwoStarMoves = levelValues.remove(2);
            int parsedThreeStarMoves = levelValues.remove(2);
            if (this.levelData.levelType.hasMoveLimit()) {
                this.twoStarMoves = parsedTwoStarMoves;
                this.threeStarMoves = parsedThreeStarMoves;

                // A zero threshold means a default share of the budget: 30 bubbles give
                // twoStarMoves 24 and threeStarMoves 18.
                if (parsedTwoStarMoves == 0) {
                    this.twoStarMoves = (int) (this.maxBubbles * 0.8f);
                }

                if (parsedThreeStarMoves == 0) {
                    this.threeStarMoves = (int) (this.maxBubbles * 0.6f);
                }
            }

            // Both thresholds pass through LevelTuning slots 2 and 3 for every level type, after
            // the defaults are set.
            this.twoStarMoves = LevelTuning.adjust(this.remoteConfig, this.levelData.tuningKeys, this.twoStarMoves, 2, this.currentLevel);
            this.threeStarMoves = LevelTuning.adjust(this.remoteConfig, this.levelData.tuningKeys, this.threeStarMoves, 3, this.currentLevel);
            // GameMode.firstLevel is a static flag set to true only for level index 0.
            if (this.currentLevel == 0) {
                GameMode.firstLevel = true;
            } else {
                GameMode.firstLevel = false;
            }

            // prepend the level type's mode id
            levelValues.add(0, this.levelData.levelType.modeId());
            // Seeded levels get a one-to-one random remap of colors 1 to 8. Each round draws a key
            // and a color with the seeded generator and removes both, so every color is used
            // exactly once. Values 0, 9 and 1001 map to themselves. Example: if 3 maps to 6, every
            // 3 in the remapped entries becomes 6.
            if (seededRandom != null) {
                SparseIntArray keys = new SparseIntArray();
                for (int color = 1; color <= 8; color++) {
                    keys.append(color, color);
                }
                keys.delete(9);

                SparseIntArray colors = keys.clone();
                SparseIntArray destination = new SparseIntArray();

                while (keys.size() > 0) {
                    int at = seededRandom.nextInt(keys.size());
                    int at2 = seededRandom.nextInt(colors.size());
                    destination.append(keys.keyAt(at), colors.valueAt(at2));
                    keys.removeAt(at);
                    colors.removeAt(at2);
                }

                destination.append(0, 0);
                destination.append(9, 9);
                destination.append(1001, 1001);

                // Only entries from index 7 on, counted after the prepended mode id, are remapped.
                // Any value there without a mapping throws.
                for (int index = 7; index < levelValues.size(); index++) {
                    int intValue = levelValues.get(index);
                    int value = destination.get(intValue, -1);

                    if (value == -1) {
                        throw new RuntimeException("Could not find mapping for color: " + levelValues.get(index));
                    }

                    levelValues.set(index, value);
                }
            }

            BubbleGameView gameEngine = gameView.gameEngine;

            // An idle engine loads the level directly, while a running one receives it as message
            // 1 through postMessage.
            if (!gameEngine.running) {
                gameEngine.loadLevel(levelValues);
            } else {
                gameEngine.postMessage(1, 0, 0, levelValues);
            }
            // Level index 0 starts the tutorial: the event is logged and the engine's tutorial
            // flags are set.
            if (this.currentLevel == 0) {
                final Bundle bundle = new Bundle();
                this.analytics.logEvent("tutorial_begin", bundle);
                Prefs tutorial = gameView.gameEngine.tutorial;
                tutorial.active = true;
                tutorial.touching = false;
                tutorial.shown = true;
            }
        }
    }

    /**
     * Returns the episode's level set, or null when there is none. onCreate and the replay
     * receiver throw on null, and the leaderboard summary skips it.
     */
    public abstract LevelInfo loadLevelData(int episode);

    /**
     * The banner is INVISIBLE during the ad cooldown, keeping its space. The remove-ads button
     * needs the cooldown to be over, ads enabled and ads_allow_remove.
     */
    public final void updateAdVisibility() {
        if (adView != null) {
            if (isAdCooldownOver()) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.INVISIBLE);
            }
        }

        if (isAdCooldownOver() && shouldShowAds() && remoteConfig.getBoolean("ads_allow_remove")) {
            topBar.setRemoveAdsButtonVisibility(View.VISIBLE);
        } else {
            topBar.setRemoveAdsButtonVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds count moves to a move-limit level, or count shovel moves to a shovel type 1 level; any
     * other type throws. Each grant raises extraMoveCount, which limits later offers, and then the
     * board is shown again.
     */
    public final void addExtraMoves(int count) {
        if (levelData.levelType.hasMoveLimit()) {
            extraMoves += count;
            extraMoveCount++;
            gameView.setExtraMoves(count);
        } else if (levelData.levelType.shovelType() == 1) {
            extraMoves += count;
            extraMoveCount++;
            gameView.setExtraMoveShovel(count);
        } else {
            throw new RuntimeException("Unknown type of extra moves");
        }

        showGameBoard();
    }

}
