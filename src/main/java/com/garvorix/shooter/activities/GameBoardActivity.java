/*
 * Runs one level of the bubble-shooter board and everything around it: ads, sounds, coins,
 * scoring, live-op bonuses and the game-over overlay. onCreate first calls initialize, which sets
 * up settings, ad eligibility, remote config and the interstitial manager. It then builds the
 * views, banner, rewarded client and sounds, and restores or reads the level before loadLevel
 * parses the level line and hands it to the board engine. Listener objects built with this
 * activity (BoardCallbacks, BoardClickListener) are given to views and ad managers, and
 * onLevelEnded and addExtraMoves are the entry points that score, store and present a result.
 * currentLevel, extraMoves, extraMoveCount and the star thresholds are shared between loadLevel,
 * onLevelEnded and onSaveInstanceState. The lifecycle methods stop and restart the game loop
 * thread, and they call the super lifecycle methods through pauseAds, resumeAds, releaseAds and
 * saveScreensCount.
 */
package com.garvorix.shooter.activities;

import adunits.BannerAdManager;

import android.preference.PreferenceManager;
import app.base.BaseActivity;
import app.core.RemoteConfig;
import app.core.RemoteConfigSetup;

import app.game.GameSettings;
import app.game.LevelInfo;
import app.game.common.DeviceUtils;
import app.game.common.LevelTuning;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AppComponent;
import app.DefaultAppComponent;
import app.game.common.coins.InsufficientCoinsMovesClickListener;
import app.game.utils.RadixCodec;

import app.game2.GameMode;
import app.util.SignInCallback;

import board.BoardCallbacks;
import board.BoardClickListener;
import board.BoardTask;

import app.levelselect.CoinStore;

import app.levelselect.LevelCounts;

import com.welremex.ConfettiView;
import app.levelselect.LevelScore;
import app.levelselect.LevelScoreStore;
import app.receiver.NotifyReceiver;
import app.receiver.Prefs;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garvorix.shooter.R;
import com.garvorix.shooter.gui.GameStateView;
import com.garvorix.shooter.gui.GameView;
import com.garvorix.utils.EmptySimpleView;
import com.garvorix.utils.games.GameOverView2;
import com.garvorix.utils.games.TopBarView;

import app.rewarded.RewardClient;

import app.rewarded.providers.analytics.AnalyticsRewardedListener;
import app.rewards.ClaimBonusClickListener;
import app.rewards.CoinManager;
import economy.LifetimeValue;
import app.rewards.ExtraMovesClickListener;
import app.rewards.MovesRewardClickListener;
import economy.TaskCallback;
import app.rewards.RatingPrompter;

import app.rewards.ReviewInfoListener;
import app.rewards.ReviewVoidListener;
import app.sprite.BubbleGameView;

import app.sprite.EpisodeRegistry;
import app.ui.gameover.BuyExtraMovesView;

import app.ui.gameover.WatchVideoButton;

import app.util.NumberListParser;
import app.util.SoundCache;

import app.util2.AppUtils;
import games.PurchaseButton;

import app.util3.LevelSprite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.util3.PrefCodec;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import app.util3.SeededRandom;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import com.google.android.gms.ads.AdView;

import com.google.android.play.core.review.ReviewInfo;

import liveops.LiveOp;
import liveops.LiveOpPeriod;
import liveops.LiveOpState;
import liveops.LiveOpView;
import liveops.LiveOpsPanel;

import com.google.android.play.core.review.ReviewManagerFactory;

import common.ConfettiRenderer;
import confetti.EmitterConfig;

import confetti.FadeSettings;

import confetti.ParticleConfig;

import confetti.ParticleSystem;
import confetti.Shape;
import confetti.Size;

import confetti.Spawn;

import game.view.GameLoop;

import game.view.SnapshotDisplay;

import mediation.AdEventListener;
import mediation.AdManager;
import mediation.AdProvider;

/**
 * Game activity.
 */
@SuppressWarnings({"OneStatementPerLine", "FieldCanBeLocal", "FieldNamingConvention", "MethodCount", "ClassWithTooManyMethods"})
public class GameBoardActivity extends BaseActivity implements AdEventListener, SignInCallback {
    public static final int NO_VALUE = 0;

    // Intent extra keys: the episode id, the zero-based level index, and an optional content URI
    // string that replaces the bundled level line with custom level data in loadLevel.
    private static final String PARAM_EXTRA_EPISODE = "PARAM_EXTRA_EPISODE";
    private static final String PARAM_EXTRA_LEVEL = "PARAM_EXTRA_LEVEL";
    private static final String PARAM_EXTRA_LEVEL_DATA = "PARAM_EXTRA_LEVEL_DATA";

    // Default shared-preferences key holding the PrefCodec-encoded end time of an ad-free period,
    // written by disableAdsFor.
    private static final String PREF_TIME_WITHOUT_ADS_KEY = "PREF_TIME_WITHOUT_ADS_KEY";
    // Plain long entries in the default shared preferences, updated by the rating prompt in
    // onLevelEnded: the time of the last prompt and the call count since then.
    private static final String PREF_LAST_RATING_REQUEST = "PREF_LAST_RATING_REQUEST";
    private static final String PREF_RATING_REQUEST_CALLS = "PREF_RATING_REQUEST_CALLS";

    // Upper limit of simultaneous SoundPool streams; when a fifth sound starts, SoundPool stops an
    // existing stream to make room.
    private static final int MAX_STREAMS = 4;

    // Cleared by loadLevel each time a level is loaded.
    public boolean levelStarted;
    // Zero-based level index; the player sees currentLevel + 1, so index 9 is shown as level 10.
    public int currentLevel;
    // extraMoves sums the moves granted in the current level and extraMoveCount counts the grants;
    // loadLevel resets both, onCreate restores them after re-creation, and onLevelEnded compares
    // the count with extra_moves_max_count.
    public int extraMoves;
    public int extraMoveCount;

    public AppComponent appComponent;
    public FirebaseAnalytics analytics;
    public TopBarView topBarView;
    public GameView gameView;
    public EmptySimpleView simpleView;
    public GameStateView gameStateView;
    public ConfettiView confettiView;
    public GameOverView2 gameOverView;
    public WatchVideoButton rewardBonusButton;
    public BuyExtraMovesView extraMovesOfferView;
    public RemoteConfig remoteConfig;
    public LiveOpsPanel liveOpsBonuses;
    // Result of the region checks in initialize; shouldShowAds returns false when this is false.
    public boolean adsEligible;
    public RatingPrompter ratingRequester;
    public CoinManager coinsWallet;
    public boolean paused;
    // When true, a won level can also count toward and trigger an interstitial; otherwise only
    // lost levels do.
    public boolean adsOnWin;

    // Remote-config switch and minimum zero-based level for logging the encoded shot angles on a
    // win.
    public boolean logShootingSequence;
    public int logShootingSequenceMinLevel;

    public GameSettings gameSettings;
    // Largest shot counts that still earn two and three stars, set by loadLevel and read by
    // onLevelEnded.
    public int twoStarMoves;
    public int threeStarMoves;
    // Number of qualifying game-over screens between interstitials; it stays 0 unless
    // shouldShowAds was true in initialize, and 0 turns interstitials off.
    public int interstitialFrequency = 0;

    /**
     * The blow up style.
     */
    public int bubbleBlowupScheme = 0;

    // Google Play Sounds
    public SoundPool soundPool;
    // Maps a game sound code to a playable id: a SoundPool sample id on the normal path, or the
    // raw resource id used as the MediaPlayer cache key on legacy devices.
    public SparseIntArray soundIds;
    public int soundIdPop;

    // MediaPlayer sounds
    public SoundCache mediaPlayers;

    // Ads
    public View interstitialOverlay;
    // Null when no banner is shown; onDestroy destroys its AdView and clears both references.
    public BannerAdManager bannerAdManager;
    public AdView bannerAdView;
    public RewardClient rewardedAdManager;
    // Replaced with a new empty list by loadLevel; onLevelEnded logs it only when it holds exactly
    // one angle per shot.
    public ArrayList<Double> shootingAngles;
    // Move limit of the current level after remote-config tuning; also the base for default star
    // objectives.
    public int moveLimit;
    public ArrayList reservedList = null;
    public int reservedValue;

    public LevelInfo episodeData;

    // Interstitial ads
    public AdManager interstitialAds;
    // Qualifying game-over screens since the last interstitial, kept across re-creation under
    // ACTIVITY_STATE_SCREENS_SINCE_LAST_AS.
    public int screensSinceLastAd;

    public GameBoardActivity() {
        new BoardTask(this, 0);
    }

    // Plays a sound only when sound is enabled in settings. It uses the SoundPool when one was
    // created and otherwise the legacy MediaPlayer cache, so soundId must be the id kind that
    // matches the path chosen in onCreate.
    public static void onSound(GameBoardActivity activity, int soundId) {
        if (activity.gameSettings.soundEnabled) {
            SoundPool soundPool = activity.soundPool;
            if (soundPool != null) {
                // Full volume on both channels, priority 0, no loop, normal rate.
                soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
            } else {
                SoundCache mediaPlayers = activity.mediaPlayers;
                if (mediaPlayers != null) {
                    MediaPlayer mp = mediaPlayers.players.get(soundId, null);

                    // A player that is already playing is left alone, so a repeat trigger is
                    // dropped instead of restarting the clip.
                    if (mp != null && !mp.isPlaying()) {
                        mp.start();
                    }
                }
            }
        }
    }

    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState
     *          Bundle
     */
    @SuppressWarnings("checkstyle:magicnumber")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must come first: initialize calls super.onCreate and sets gameSettings, appComponent,
        // analytics and remoteConfig, which every following step reads.
        initialize(savedInstanceState);

        // Request full screen
        if (remoteConfig.getBoolean("ui_game_on_full_screen")) {
            // Window flags are set before setContentView so the layout is inflated into the
            // full-screen window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_board);

        // This local copy only feeds the static GameMode flags, which every reader of GameMode
        // then sees. The rest of the activity uses the gameSettings field loaded in initialize.
        final GameSettings gameSettings = new GameSettings();
        gameSettings.load(this);
        GameMode.randomColors = gameSettings.soundSettingsLoaded;
        GameMode.colorMustExist = remoteConfig.getBoolean("ui_shooting_bubble_color_must_exist");
        GameMode.allowBubbleSwitch = remoteConfig.getBoolean("ui_allow_shooting_bubble_switch");

        topBarView = findViewById(R.id.top_render_view);
        // Clicks on the remove-ads button are routed back to this activity through a
        // BoardClickListener.
        topBarView.setRemoveAdsButtonOnClickListener(new BoardClickListener(this, 1));

        ratingRequester = new RatingPrompter(this);

        coinsWallet = new CoinManager();
        // The wallet reports changes through a BoardCallbacks bound to this activity.
        coinsWallet.listener = new BoardCallbacks(this);

        gameView = findViewById(R.id.main_render_view);
        gameView.setOnGameViewEventListener(new BoardCallbacks(this));
        simpleView = findViewById(R.id.simple_game_view);

        confettiView = findViewById(R.id.confetti_view);

        gameStateView = findViewById(R.id.game_state_view);

        gameOverView = findViewById(R.id.game_over_view);
        gameOverView.setLevelOverViewListener(new BoardCallbacks(this));

        // Live ops
        final int weeklyLiveOpBonus = (int) remoteConfig.getLong("live_ops_weekly_bonus_coins");
        final int weeklyLiveOpStarObjective = (int) remoteConfig.getLong("live_ops_weekly_number_of_stars_objective");
        // Weekly live op with id 1, its own preference key and the coin bonus and star objective
        // from remote config, narrowed from long to int.
        final LiveOp weeklyBonusOp = new LiveOp(
                this,
                1,
                "LIVE_OP_WEEKLY_BONUS_PREF",
                weeklyLiveOpBonus,
                weeklyLiveOpStarObjective);
        // Both live ops share the activity's wallet, so their bonuses land in the same coin
        // balance shown in the top bar.
        weeklyBonusOp.coinsWallet = coinsWallet;
        final int monthlyLiveOpBonus = (int) remoteConfig.getLong("live_ops_monthly_bonus_coins");
        final int monthlyLiveOpStarObjective = (int) remoteConfig.getLong("live_ops_monthly_number_of_stars_objective");
        final LiveOp monthlyBonusOp = new LiveOp(
                this,
                2,
                "LIVE_OP_MONTHLY_BONUS_PREF",
                monthlyLiveOpBonus,
                monthlyLiveOpStarObjective);
        monthlyBonusOp.coinsWallet = coinsWallet;
        // The panel's layout is inserted into the game-over overlay, and onLevelEnded later shows
        // or hides it and each LiveOp view inside it.
        final LiveOpsPanel liveOpsBonuses = new LiveOpsPanel(
                this,
                new LiveOp[] {
                        weeklyBonusOp,
                        monthlyBonusOp
                });
        this.liveOpsBonuses = liveOpsBonuses;
        final LinearLayout liveOpView = liveOpsBonuses.layout;
        final ViewGroup targetGroup = gameOverView.findViewById(R.id.live_op_holder);
        // Without this the live-op layout would never be attached to a window and could not be
        // shown.
        targetGroup.addView(liveOpView);

        rewardBonusButton = new WatchVideoButton(this);

        extraMovesOfferView = new BuyExtraMovesView(this);

        // Find the elements: the two views look up their own

        // Rewarded ads
        if (remoteConfig.getBoolean("ui_game_over_rewarded_buttons_middle")) {
            // Add view
            final ViewGroup rewardedWatchHolder = gameOverView.findViewById(R.id.rewarded_watch_holder);
            // The config flag chooses where the extra-moves offer sits: the rewarded holder in the
            // middle, or the coins holder.
            rewardedWatchHolder.addView(extraMovesOfferView);
        } else {
            // Add view
            final ViewGroup coinsBuyHolder = gameOverView.findViewById(R.id.coins_buy_holder);
            coinsBuyHolder.addView(extraMovesOfferView);
        }

        // Add the reward bonus button
        final ViewGroup coinsBuyHolder = gameOverView.findViewById(R.id.coins_buy_holder);
        // The reward bonus button always goes into the coins holder; when the offer was placed
        // there too, the offer comes first.
        coinsBuyHolder.addView(rewardBonusButton);

        // Add a banner on tall screens
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Float division keeps the ratio from truncating to 0; 1080x1920 gives 0.5625, which
        // counts as tall, while 1200x1920 gives 0.625, which does not.
        final boolean tallScreen = !((float) displayMetrics.widthPixels / displayMetrics.heightPixels > 0.6f);
        // A banner needs all three: ads allowed by shouldShowAds, the banner flag in remote
        // config, and a tall screen.
        final boolean showBanner = shouldShowAds() && remoteConfig.getBoolean("ads_should_display_banners") && tallScreen;

        final ViewGroup layout = findViewById(R.id.advertisements_holder);

        bannerAdManager = null;
        bannerAdView = null;
        if (showBanner) {
            bannerAdManager = appComponent.createBannerAdManager();

            if (bannerAdManager != null) {
                // The analytics tracker is added before the ad view exists, so it is in place for
                // the first load.
                bannerAdManager.listeners.add(new AnalyticsAdListenerHolder(analytics).listener);
                final BannerAdManager manager = bannerAdManager;
                manager.callback = new BoardCallbacks(this);
                final AdView newAdView = new AdView(this);
                manager.adView = newAdView;
                newAdView.setAdListener(manager.adListener);
                newAdView.setAdUnitId(manager.adUnitId);
                // Paid-event callbacks from the ad view go to a TaskCallback bound to the manager.
                manager.adView.setOnPaidEventListener(new TaskCallback(manager, 9));

                // Size code 1 selects an adaptive banner and 3 the standard BANNER size; any other
                // code throws and stops onCreate.
                final int bannerSize = manager.bannerSize;
                if (bannerSize != 1) {
                    if (bannerSize != 3) {
                        throw new RuntimeException("Unsupported banner size: " + bannerSize);
                    }
                    manager.adView.setAdSize(AdSize.BANNER);
                } else {
                    // Adaptive banner sized to the screen width
                    final Display defaultDisplay = getWindowManager().getDefaultDisplay();
                    final DisplayMetrics bannerMetrics = new DisplayMetrics();
                    defaultDisplay.getMetrics(bannerMetrics);
                    // Width in dp; for example, 1080 px at density 2.625 gives 411 dp.
                    final int adWidth = (int) (bannerMetrics.widthPixels / bannerMetrics.density);

                    final Resources resources = (getApplicationContext() != null ? getApplicationContext() : this)
                            .getResources();
                    DisplayMetrics resourceMetrics;
                    int screenHeight;
                    // The screen height in dp comes from the application resources; -1 marks it as
                    // unknown.
                    if (resources != null && (resourceMetrics = resources.getDisplayMetrics()) != null
                            && resources.getConfiguration() != null) {
                        screenHeight = Math.round(resourceMetrics.heightPixels / resourceMetrics.density);
                    } else {
                        screenHeight = -1;
                    }

                    AdSize adSize;
                    if (screenHeight == -1) {
                        // With no known screen height, the banner gets AdSize.INVALID instead of a
                        // computed size.
                        adSize = AdSize.INVALID;
                    } else {
                        // The cap is 15% of the screen height but never above 90 dp; a 731 dp
                        // screen gives round(109.65) = 110, so the cap is 90.
                        final int maxHeight = Math.min(90, Math.round(screenHeight * 0.15F));
                        // Height depends on the width band and is then clamped to between 50 dp
                        // and the cap. At 411 dp wide it is round(411 / 320 * 50) = 64; at 700 dp
                        // it is round(700 / 728 * 90) = 87; between 633 and 655 dp it is fixed at
                        // 81.
                        final int adHeight = Math.max(Math.min(adWidth > 655 ? Math.round(adWidth / 728.0F * 90.0F)
                                : adWidth > 632 ? 81
                                : adWidth > 526 ? Math.round(adWidth / 468.0F * 60.0F)
                                : adWidth > 432 ? 68 : Math.round(adWidth / 320.0F * 50.0F), maxHeight), 50);
                        adSize = new AdSize(adWidth, adHeight);
                    }
                    manager.adView.setAdSize(adSize);
                }
                bannerAdView = manager.adView;
            }

            // The holder is emptied even when no manager could be created, so an ad-free layout
            // keeps no leftover views.
            layout.removeAllViews();

            if (bannerAdView != null) {
                layout.addView(bannerAdView);

                final BannerAdManager manager = bannerAdManager;
                if (manager.adView != null) {
                    final AdRequest request = new AdRequest.Builder().build();
                    // Loading the banner may fail on some devices
                    try {
                        manager.adView.loadAd(request);
                    } catch (SecurityException | NoClassDefFoundError | VerifyError e) {
                    }
                }
            }
        }

        // Stays null when rewarded ads are not allowed; later code checks for null before using
        // it.
        rewardedAdManager = null;

        if (shouldShowAds() && remoteConfig.getBoolean("ads_should_display_rewarded_videos")) {
            // The client is set up by the app component, gets its analytics and callback
            // listeners, and only then starts loading, so load results reach both.
            rewardedAdManager = new RewardClient();
            appComponent.initRewardedAds(this, rewardedAdManager, remoteConfig);
            rewardedAdManager.listeners.add(new AnalyticsRewardedListener(analytics));
            rewardedAdManager.listener = new BoardCallbacks(this);
            rewardedAdManager.load();
        }

        // "blow" maps to 2, "shrink" to 1 and anything else, including an empty value, to 0; the
        // result also selects the shoot sound below.
        final String bubbleBlowupSchemeName = remoteConfig.getString("test_bubble_blowup_scheme");
        if ("blow".equals(bubbleBlowupSchemeName)) {
            bubbleBlowupScheme = 2;
        } else if ("shrink".equals(bubbleBlowupSchemeName)) {
            bubbleBlowupScheme = 1;
        } else {
            bubbleBlowupScheme = 0;
        }
        gameView.setBubbleBlowupScheme(bubbleBlowupScheme);

        // Load the sounds
        int soundIdBubbleDrop = R.raw.bubble_drop;
        int soundIdShoot = R.raw.shoot;
        int soundIdEnter = R.raw.enter;
        int soundIdCenterTouched = R.raw.center_bubble_touched;
        if (DeviceUtils.isLegacyDevice(this)) {
            mediaPlayers = new SoundCache();
            mediaPlayers.preload(this, R.raw.pop);
            // On the legacy path, pop is played from the MediaPlayer cache under its resource id.
            soundIdPop = R.raw.pop;
            mediaPlayers.preload(this, R.raw.center_bubble_touched);
            mediaPlayers.preload(this, R.raw.enter);
            mediaPlayers.preload(this, R.raw.shoot);
            mediaPlayers.preload(this, R.raw.bubble_drop);
        } else {
            // SoundPool with MAX_STREAMS streams on the music stream; the quality argument 0 is
            // the default.
            soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

            soundIdPop = soundPool.load(this, R.raw.pop, 0);
            soundIdEnter = soundPool.load(this, R.raw.enter, 0);
            soundIdBubbleDrop = soundPool.load(this, R.raw.bubble_drop, 0);
            soundIdCenterTouched = soundPool.load(this, R.raw.center_bubble_touched, 0);
            if (bubbleBlowupScheme == 0) {
                // Scheme 0 uses the plain shoot clip, and both blow-up schemes use shoot2; the
                // legacy path always preloads the plain clip.
                soundIdShoot = soundPool.load(this, R.raw.shoot, 0);
            } else {
                soundIdShoot = soundPool.load(this, R.raw.shoot2, 0);
            }
        }

        // Map sound effects
        soundIds = new SparseIntArray();

        // Codes 1, 3 and 4 share one sound, and 6 and 7 share another.
        soundIds.put(4, soundIdCenterTouched);
        // Seven sound codes are mapped, and codes 1, 3 and 4 all play the centre-touched clip.
        soundIds.put(1, soundIdCenterTouched);
        soundIds.put(2, soundIdShoot);
        soundIds.put(3, soundIdCenterTouched);
        soundIds.put(5, soundIdEnter);
        soundIds.put(6, soundIdBubbleDrop);
        soundIds.put(7, soundIdBubbleDrop);

        // Add purchase button (if needed)
        if (DeviceUtils.isLegacyDevice(this)) {
            PurchaseButton purchaseButton = new PurchaseButton(this);
            // The button inflates its own cell layout and handles its own clicks.
            View.inflate(purchaseButton.getContext(), R.layout.cell_purchase_ads, purchaseButton);
            purchaseButton.setOnClickListener(purchaseButton);

            // Add view
            final ViewGroup rewardedWatchHolder = gameOverView.findViewById(R.id.rewarded_watch_holder);
            rewardedWatchHolder.addView(purchaseButton);
        }

        // Get the extras
        final Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the episode extra is missing, and episode 0 must then exist in the
        // registry.
        final int episode = extras.getInt(PARAM_EXTRA_EPISODE);

        episodeData = EpisodeRegistry.episodesById.get(episode);
        // An unknown episode id ends onCreate with an exception, because loadLevel and
        // hideGameOver need episodeData.
        if (episodeData == null) {
            throw new RuntimeException("Failed to load levels data for episode: " + episode);
        }

        final String episodeText = getString(R.string.episode);
        gameStateView.setEpisode(episodeText);
        gameStateView.setDisplayRecord(false);

        // Restore the previous state
        if (savedInstanceState != null) {
            // Recover the state
            String savedValue = savedInstanceState.getString(PrefCodec.encode("mCurrentLevel"));
            // Saved values are PrefCodec strings under encoded keys. A missing level string gives
            // -1, which switches to the plain int key, and that returns 0 if it is also absent.
            currentLevel = (int) (savedValue != null ? PrefCodec.decodeLong(savedValue) : -1);
            if (currentLevel == -1) {
                // Fallback
                currentLevel = savedInstanceState.getInt("mCurrentLevel");
            }

            savedValue = savedInstanceState.getString(PrefCodec.encode("mExtraMoveGiven"));
            // Missing encoded extra-move values fall back to 0.
            extraMoves = (int) (savedValue != null ? PrefCodec.decodeLong(savedValue) : 0L);

            savedValue = savedInstanceState.getString(PrefCodec.encode("mExtraMoveGiveCount"));
            extraMoveCount = (int) (savedValue != null ? PrefCodec.decodeLong(savedValue) : 0L);
        } else {
            // Do here any initialization not restored from saved instance state
            currentLevel = extras.getInt(PARAM_EXTRA_LEVEL);
        }
        adsOnWin = remoteConfig.getBoolean("ads_display_on_win");
        logShootingSequence = remoteConfig.getBoolean("log_shooting_sequence");
        logShootingSequenceMinLevel = (int) remoteConfig.getLong("log_shooting_sequence_min_level");

        // The aim arrow and aim guide follow the gameSettings field loaded in initialize, not the
        // local copy above.
        gameView.gameEngine.arrowVisible = this.gameSettings.aimArrowEnabled;
        gameView.gameEngine.showAimGuide = this.gameSettings.shootingTraceEnabled;

        // Shooting trace options, some are under experiment
        double traceWidth = 0.0;
        if (remoteConfig.firebaseConfig != null) {
            // With no Firebase config, the factor stays 0 and the clamp below raises it to 0.5.
            traceWidth = remoteConfig.firebaseConfig.getDouble("ui_shooting_trace_width_factor");
        }
        float traceWidthFactor = (float) traceWidth;
        final boolean displayColoredTrace = remoteConfig.getBoolean("ui_shooting_trace_colorful");

        final BubbleGameView engine = gameView.gameEngine;
        // The factor is clamped to between 0.5 and 4; for example, 0 becomes 0.5, 6 becomes 4 and
        // 1.5 is kept.
        if (traceWidthFactor < 0.5F) {
            traceWidthFactor = 0.5F;
        }
        engine.traceWidthFactor = traceWidthFactor > 4.0F ? 4.0F : traceWidthFactor;
        engine.colorAimLine = displayColoredTrace;

        // default state
        topBarView.setVisibility(View.VISIBLE);

        // Only levels with shovel type 2 show the restart button, which calls back through a
        // BoardClickListener.
        if (episodeData.levelType.shovelType() == 2) {
            topBarView.setRestartButtonVisibility(View.VISIBLE);
            topBarView.setRestartButtonOnClickListener(new BoardClickListener(this, 2));
        } else {
            topBarView.setRestartButtonVisibility(View.GONE);
        }

        // Load level data...
        // loadLevel clears the extra moves; after a re-creation the level in play keeps them
        final int givenExtraMoves = extraMoves, givenExtraMoveCount = extraMoveCount;
        loadLevel();
        // On a fresh start both saved values are 0, so restoring them leaves the reset done by
        // loadLevel unchanged.
        extraMoves = givenExtraMoves;
        extraMoveCount = givenExtraMoveCount;

        // Hide game over
        hideGameOver();
    }

    @Override
    public final void onDestroy() {
        // Banner and rewarded cleanup come first; super.onDestroy runs inside releaseAds before
        // the game loop and sounds are released.
        if (bannerAdManager != null) {
            final AdView adView = bannerAdManager.adView;
            if (adView != null) {
                adView.destroy();
                bannerAdManager.adView = null;
            }

            bannerAdManager = null;
        }

        if (rewardedAdManager != null) {
            // Clearing the list stops the rewarded client from notifying the analytics listener
            // after destruction.
            rewardedAdManager.listeners = null;
        }

        // Release ads
        releaseAds();

        // Sprite resources are cleared before the renderer is released.
        // Stop the game loop
        gameView.gameLoop.stopThread();
        // The loop thread is stopped before its sprite bitmaps and list are dropped and its queued
        // messages are cleared.
        final GameLoop gameLoop = gameView.gameLoop;
        if (gameLoop.bitmaps != null) {
            for (int i = 0; i < gameLoop.bitmaps.size(); i++) {
                final LevelSprite sprite = gameLoop.bitmaps.get(i);
                if (sprite.bitmap != null) {
                    sprite.bitmap = null;
                }
            }
            gameLoop.bitmaps = null;
        }
        gameLoop.clearMessages();

        // Stop sound on exit
        if (soundPool != null) {
            // After release the pool cannot play, so the field is nulled and onSound falls back to
            // the MediaPlayer path, which is also cleared below.
            soundPool.release();
            soundPool = null;
        }

        if (mediaPlayers != null) {
            SparseArray<MediaPlayer> players;
            int i = 0;
            // Each cached MediaPlayer is released by index before the map is cleared and the cache
            // reference is dropped.
            while (true) {
                players = mediaPlayers.players;
                if (i >= players.size()) {
                    break;
                }
                players.valueAt(i).release();
                i++;
            }

            players.clear();
            mediaPlayers = null;
        }
    }

    @Override
    public final void onPause() {
        // Set before anything else so other code can see that the activity is no longer in the
        // foreground.
        paused = true;

        if (bannerAdManager != null) {
            final AdView adView = bannerAdManager.adView;
            if (adView != null) {
                adView.pause();
            }
        }

        // pauseAds calls super.onPause and drops the interstitial overlay reference, and the null
        // overlay then keeps onLevelEnded from starting an interstitial until resumeAds finds it
        // again.
        pauseAds();

        // The loop thread stops first, then every queued game message type is removed so nothing
        // is handled while paused.
        gameView.gameLoop.stopThread();
        // Clear messages
        final int[] messageIds = GameView.MESSAGE_TYPES;
        // Removes queued game messages so none are handled while paused.
        for (int i = 0; i < messageIds.length; i++) {
            gameView.handler.removeMessages(messageIds[i]);
        }
    }

    @Override
    public final void onResume() {
        paused = false;

        if (bannerAdManager != null) {
            final AdView adView = bannerAdManager.adView;
            if (adView != null) {
                adView.resume();
            }
        }

        if (rewardedAdManager != null) {
            // A rewarded ad is reloaded on each resume unless a load is already in progress.
            if (!rewardedAdManager.loading) {
                rewardedAdManager.load();
            }
        }

        // resumeAds runs super.onResume, reloads gameSettings from preferences and re-finds the
        // hidden overlay; the rewarded extra-moves flag checked at the end of this method relies
        // on that reload.
        resumeAds();

        final GameLoop gameLoop = gameView.gameLoop;
        // A leftover thread is stopped first so only one loop thread runs. A new Thread is then
        // created, because a finished Java thread cannot be started again.
        if (gameLoop.thread != null) {
            gameLoop.stopThread();
        }
        gameLoop.running = true;
        // Resets the game loop clock on every resume.
        gameLoop.lastTime = System.currentTimeMillis();
        (gameLoop.thread = new Thread(gameLoop, "GameViewThread")).start();

        // Load virtual coins
        final CoinManager wallet = coinsWallet;
        // The stored balance is read with -1 as the "never stored" marker.
        CoinStore prefs = null;
        try {
            prefs = new CoinStore(this);
            wallet.coins = prefs.prefs.getLong("COINS_COUNT", -1L);
            wallet.lastBonusTime = prefs.prefs.getLong("COINS_LAST_BONUS", -1L);
            // On first run the wallet starts with 50 coins, which are written back right away as
            // encoded strings under an encoded key.
            if (wallet.coins == -1L) {
                wallet.coins = 50L;
                SharedPreferences.Editor editor = prefs.prefs.preferences.edit();
                editor.putString(PrefCodec.encode("COINS_COUNT"), PrefCodec.encodeLong(50L));
                editor.apply();
            }
            // With no stored bonus time, the current time becomes the last bonus time and is
            // saved, so the bonus schedule starts from the first launch.
            if (wallet.lastBonusTime == -1L) {
                final long now = wallet.lastBonusTime = System.currentTimeMillis();
                SharedPreferences.Editor editor = prefs.prefs.preferences.edit();
                editor.putString(PrefCodec.encode("COINS_LAST_BONUS"), PrefCodec.encodeLong(now));
                editor.apply();
                wallet.nextBonusTime();
                new GameSettings().load(this);
            }
        } catch (Throwable e) {
            if (prefs != null) {
                prefs.prefs = null;
            }
        }

        // The top bar shows the balance loaded above, or the wallet's earlier value if loading
        // failed.
        topBarView.setCoins(coinsWallet.coins);

        updateRemoveAdsButton();

        // Show the coins bonus dialog when it is due
        if (coinsWallet.nextBonusTime() > System.currentTimeMillis()) {
            new GameSettings(this);
        } else if (!isFinishing()) {
            NumberFormat numberFormat = NumberFormat.getInstance();

            final Dialog dialog = new Dialog(this);
            // The dialog cannot be closed by back or by touching outside; its neutral button's
            // listener gets the wallet, a receiver listener and the dialog.
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_succesfully_downloaded);

            TextView coinsReward = dialog.findViewById(R.id.coins_count);
            // Shows the daily bonus amount formatted for the default locale.
            coinsReward.setText(numberFormat.format(CoinManager.DAILY_BONUS_COINS));

            View neutralButton = dialog.findViewById(R.id.neutral_button);
            neutralButton.setOnClickListener(new ClaimBonusClickListener(coinsWallet, NotifyReceiver.defaultListener, dialog));

            dialog.show();
        }

        // The persisted flag is cleared before the moves are added, so a later resume does not
        // grant the same reward again.
        if (gameSettings.rewardedExtraMovesGranted) {
            gameSettings.saveRewardedExtraMoves(this, false);
            addExtraMoves(episodeData.levelType.extraMoves());
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // saveScreensCount calls super.onSaveInstanceState and stores the ad screen count as a
        // plain int. The three values below use the encoded string keys that onCreate decodes.
        saveScreensCount(outState);

        outState.putString(PrefCodec.encode("mCurrentLevel"), PrefCodec.encodeLong(currentLevel));
        outState.putString(PrefCodec.encode("mExtraMoveGiven"), PrefCodec.encodeLong(extraMoves));
        outState.putString(PrefCodec.encode("mExtraMoveGiveCount"), PrefCodec.encodeLong(extraMoveCount));
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // A NullPointerException from the platform launch is printed and swallowed, so the target
        // activity is simply not started.
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onAdClosed(AdProvider ad) {

    }

    @Override
    public final void onAdLoaded(AdProvider ad) {
    }

    @Override
    public final void onAdShown(AdProvider ad) {
        // After an ad is shown, the snapshot display is refreshed and the options menu is rebuilt.
        SnapshotDisplay.refresh(this, getSnapshotsClient(), false);
        invalidateOptionsMenu();
    }

    /**
     * Add the given extra moves.
     * 
     * @param extraMovesCount
     *          Number of extra moves to add
     */
    public final void addExtraMoves(int extraMovesCount) {
        // Move-limit levels get extra moves and shovel type 1 levels get extra shovel; any other
        // type throws. In both cases, two grants of 5 leave extraMoves at 10 and extraMoveCount at
        // 2, and hideGameOver returns to play.
        if (episodeData.levelType.hasMoveLimit()) {
            extraMoves += extraMovesCount;
            extraMoveCount++;
            gameView.setExtraMoves(extraMovesCount);
        } else if (episodeData.levelType.shovelType() == 1) {
            extraMoves += extraMovesCount;
            extraMoveCount++;
            gameView.setExtraMoveShovel(extraMovesCount);
        } else {
            throw new RuntimeException("Unknown type of extra moves");
        }

        hideGameOver();
    }

    /**
     * Launch some confetti
     */
    public final void launchConfetti() {
        // Uses the view's current size; before layout both are 0, and every spawn position below
        // collapses toward the origin.
        final float width = confettiView.getWidth();
        final float height = confettiView.getHeight();

        final ArrayList<ParticleConfig> configs = new ArrayList<>();
        // the builder
        final EmitterConfig emitterConfig = new EmitterConfig(300);
        // A single emitter runs for 1000 ms, and its particles fade out over 1000 ms in red, green
        // or blue with four shapes.
        emitterConfig.emissionDuration = 1000L;
        final ParticleConfig.Builder builder = new ParticleConfig.Builder(emitterConfig);
        final ParticleConfig particleConfig = builder.config;
        particleConfig.colors = new int[] {
                Color.RED,
                Color.GREEN,
                Color.BLUE
        };
        final FadeSettings fadeSettings = particleConfig.fadeSettings;
        fadeSettings.fadeOut = true;
        fadeSettings.durationMillis = 1000L;
        particleConfig.shapes = new Shape[] { new Shape.Rectangle(0.5f), new Shape.Star(), new Shape.Circle(), new Shape.Square() };

        int animationType = new Random(System.currentTimeMillis()).nextInt(3);
        final Spawn spawn;
        switch (animationType) {
            case 0:
                builder.setDirection(0.0, 360.0);
                builder.setSpeed(10.0F, 15.0F);
                particleConfig.sizes = new Size[] { new Size(12, 1.0F) };
                spawn = particleConfig.spawn;
                spawn.minX = width / 2f;
                spawn.minY = height / 2f;
                break;

            case 1:
                builder.setDirection(230.0, 310.0);
                builder.setSpeed(10.0F, 15.0F);
                particleConfig.sizes = new Size[] { new Size(12, 1.0F) };
                spawn = particleConfig.spawn;
                spawn.minX = width / 2f;
                spawn.minY = height / 2f;
                break;

            case 2:
                builder.setDirection(60.0, 120.0);
                builder.setSpeed(5.0F, 15.0F);
                particleConfig.sizes = new Size[] { new Size(12, 5.0F) };
                spawn = particleConfig.spawn;
                spawn.minX = -50f;
                spawn.maxX = width + 50f;
                spawn.minY = -100f;
                spawn.maxY = -100f;
                break;

            // nextInt(3) only returns 0 to 2, so this branch cannot be reached.
            default:
                throw new RuntimeException("Unsupported animation type: " + animationType);
        }

        // The particle system is built from the finished config, so every setting must be made
        // before this point.
        particleConfig.system = new ParticleSystem(particleConfig.spawn, particleConfig.velocity, particleConfig.sizes,
                particleConfig.shapes, particleConfig.colors, particleConfig.fadeSettings, particleConfig.emitter);

        configs.add(particleConfig);

        // Each config is posted as a message with what = 1 into the renderer's pending queue,
        // under the queue's lock because the list is shared with the renderer.
        for (int i = 0; i < configs.size(); i++) {
            final ConfettiRenderer manager = confettiView.renderer;
            final Message message = Message.obtain();
            message.what = 1;
            message.obj = configs.get(i);
            synchronized (manager.pendingMessages) {
                manager.pendingMessages.add(message);
            }
        }

        // The view becomes visible only after the message is queued; hideGameOver makes it
        // invisible again.
        confettiView.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("checkstyle:magicnumber")
    public final void onLevelEnded(final int shots, final boolean win, final boolean canShowFreeGame) {
        boolean didShowInterstitial = false;

        // A screen qualifies only when canShowFreeGame is set, the level was lost or adsOnWin is
        // on, the overlay exists (between resumeAds and pauseAds) and isAdFree returns true.
        if (canShowFreeGame && (!win || adsOnWin) && interstitialOverlay != null && isAdFree()) {
            screensSinceLastAd++;

            // Do we have a frequency?
            if (interstitialFrequency > 0) {
                // With frequency 3: at count 2 with no ready ad, a load starts (2 >= 3 - 1); at
                // count 3 with a ready ad, the ad is shown and the count resets. While no ad is
                // ready, the count keeps growing and a load is requested on each qualifying
                // screen.
                if (interstitialAds.hasReadyAd() && screensSinceLastAd >= interstitialFrequency) {
                    // The overlay covers the board during the attempt and is hidden again if no
                    // provider shows.
                    interstitialOverlay.setVisibility(View.VISIBLE);

                    AdManager adManager = interstitialAds;
                    boolean shown = false;
                    List<AdProvider> adapters = adManager.providers;
                    if (adapters != null && !adapters.isEmpty()) {
                        // Providers are sorted by their natural order, and the first one that is
                        // loaded and whose show returns true wins. A provider that throws is
                        // logged and the next one is tried.
                        adManager.loadRequested = false;
                        // Sort first
                        Collections.sort(adManager.providers);

                        for (int i = 0; i < adManager.providers.size(); i++) {
                            final AdProvider adapter = adManager.providers.get(i);
                            try {
                                if (adapter.isLoaded() && adapter.show()) {
                                    shown = true;
                                    break;
                                }
                            } catch (Throwable ex) {
                                Log.e(AdManager.TAG, "Failed to show ad: ".concat(adapter.getName()), ex);
                            }
                        }

                        if (!shown) {
                            Log.d(AdManager.TAG, "No ad ready");
                        }
                    } else {
                        Log.d(AdManager.TAG, "No ad adapters");
                    }

                    if (!shown) {
                        interstitialOverlay.setVisibility(View.GONE);
                    }

                    // Mark ad time
                    screensSinceLastAd = 0;
                    didShowInterstitial = true;
                } else if (!interstitialAds.hasReadyAd() && screensSinceLastAd >= (interstitialFrequency - 1)) {
                    // Should load early
                    loadInterstitialAds();
                }
            }
        }

        // Make sure ads are updated
        updateRemoveAdsButton();

        int stars;

        // Stars come from the shot count: with threeStarMoves 12 and twoStarMoves 16, 10 shots
        // give 3 stars, 14 give 2 and 20 give 1; a loss gives 0. The three-star test comes first,
        // so it wins when both limits are met.
        if (!win) {
            stars = 0;
        } else if (shots <= threeStarMoves) {
            stars = 3;
        } else if (shots <= twoStarMoves) {
            stars = 2;
        } else {
            stars = 1;
        }

        // Add the back button
        if (remoteConfig.getBoolean("ui_display_game_over_back_menu")) {
            gameOverView.setMenuButtonVisibility(View.VISIBLE);
        } else if (!win) {
            // We show the back button only when the user fails
            gameOverView.setMenuButtonVisibility(View.INVISIBLE);
        } else {
            // hide when won
            gameOverView.setMenuButtonVisibility(View.GONE);
        }

        // If user gets 3 stars show the retry button or not...
        if (remoteConfig.getBoolean("ui_display_game_over_retry_on_3_stars")) {
            gameOverView.setRetryButtonVisibility(View.VISIBLE);
        } else {
            // Without the config override, only a three-star win hides the retry button.
            if (win && stars == 3) {
                gameOverView.setRetryButtonVisibility(View.GONE);
            } else {
                gameOverView.setRetryButtonVisibility(View.VISIBLE);
            }
        }

        if (canShowFreeGame) {
            // The episode is padded to 2 digits and the one-based level to 6; episode 1 with
            // currentLevel 41 gives "01-000042".
            final String levelName = String.format(Locale.US, "%02d-%06d", episodeData.episodeId, currentLevel + 1);

            final Bundle bundle = new Bundle();
            bundle.putString("level", levelName);
            // value is 1 for a win, since only a win earns stars; is_random is 0 for seeded-colour
            // levels and 1 for the rest.
            bundle.putLong("value", stars > 0 ? 1L : 0L);
            bundle.putInt("extra_moves", extraMoves);
            bundle.putLong("is_random", episodeData.levelType.usesSeededColors() ? 0L : 1L);

            final LifetimeValue lifetimeValue = LifetimeValue.INSTANCE;
            final Context applicationContext = getApplicationContext();
            long ltvMicros;
            // The lifetime value is loaded on first use, when it is still negative, and read under
            // the singleton's lock.
            synchronized (lifetimeValue) {
                if (lifetimeValue.ltvMicros < 0L) {
                    lifetimeValue.load(applicationContext);
                }
                ltvMicros = lifetimeValue.ltvMicros;
            }
            bundle.putLong("ltv_micros", ltvMicros);

            final Context appContext = getApplicationContext().getApplicationContext();
            final PackageManager packageManager = appContext.getPackageManager();
            long firstInstallTime;
            try {
                firstInstallTime = packageManager.getPackageInfo(appContext.getPackageName(), 0).firstInstallTime;
            } catch (Throwable e) {
                // If the install time cannot be read, -1 makes elapsed_time_sec roughly the
                // current time in seconds since the epoch.
                firstInstallTime = -1L;
            }
            bundle.putLong("elapsed_time_sec", (System.currentTimeMillis() - firstInstallTime) / 1000L);

            // Add moves info for levels shown
            if (win) {
                bundle.putLong("stars", stars);
                bundle.putLong("moves", shots);

                // Angles are logged only on a win, with logging on, exactly one stored angle per
                // shot, a seeded-colour level and at least the configured minimum level.
                if (logShootingSequence && shootingAngles != null && shootingAngles.size() == shots) {
                    if (episodeData.levelType.usesSeededColors() && currentLevel >= logShootingSequenceMinLevel) {
                        final StringBuilder val = new StringBuilder();
                        // Write on 2 digits
                        for (int i = 0; i < shootingAngles.size(); i++) {
                            double angle = shootingAngles.get(i);
                            // One angle outside -π/2 to π/2 empties the whole string, so no
                            // shoot_angle parameters are added.
                            if (angle < -Math.PI / 2 || angle > Math.PI / 2) {
                                val.setLength(0);
                                break;
                            }

                            // The angle is shifted into 0 to π and scaled by 1000, giving 0 to
                            // 3141, which fits in two radix-64 digits (64 * 64 = 4096). Shorter
                            // results are left-padded with the first alphabet character, so each
                            // shot takes exactly two characters.
                            int writeValue = (int) (1000 * (angle + Math.PI / 2));
                            if (writeValue < 0) {
                                throw new IllegalArgumentException("n < 0 : " + writeValue);
                            }
                            final StringBuilder encoded = new StringBuilder();
                            RadixCodec.appendDigits(encoded, 64, writeValue);
                            while (encoded.length() < 2) {
                                encoded.insert(0, RadixCodec.alphabet[0]);
                            }
                            val.append(encoded.toString());
                        }

                        // Split with 100 chars for each param
                        int chunkSize = 100;
                        for (int p = 0; p < val.length(); p += chunkSize) {
                            String substring = val.substring(p, Math.min(p + chunkSize, val.length()));
                            bundle.putString("shoot_angle_" + (p / chunkSize), substring);
                        }
                    }
                }
            }

            // The event is logged only when canShowFreeGame is set; the leaderboard, achievements
            // and stored score below do not depend on it.
            analytics.logEvent("game_over_win_count", bundle);
        }

        boolean awardedThreeStars = false;

        if (win) {
            final LevelScoreStore db = new LevelScoreStore(this);

            try {
                final NumberFormat format = LevelScoreStore.INTEGER_FORMAT;
                final String[] selectionArgs = new String[] {
                        format.format(episodeData.episodeId),
                        format.format(currentLevel)
                };
                // Reads the existing record for this episode and zero-based level; an empty result
                // means the level was never won before.
                final ArrayList<LevelScore> scores = LevelScoreStore.readLevelRecords(db.database.query("EpisodeLevelScores",
                        LevelScoreStore.COLUMNS, "((episodeId = ?)AND(level = ?))", selectionArgs, null, null,
                        "episodeId, level"));
                final LevelScore oldScore = scores.isEmpty() ? null : scores.get(0);

                // Save the game state...
                LevelScore newScore = new LevelScore(
                        episodeData.episodeId,
                        currentLevel,
                        shots,
                        stars);

                // Save the score
                db.saveScore(newScore, oldScore, false);

                // Coins for three stars are awarded only on the first three-star result: an old
                // record with 2 stars and a new one with 3 gives true, while an old 3 gives false.
                awardedThreeStars = stars == 3 && (oldScore == null || oldScore.stars < 3);

                if (signedIn) {
                    final LevelCounts episodeCounts =
                            LevelScoreStore
                                    .readSummaries(db.database
                                            .rawQuery(
                                                    "SELECT episodeId, SUM(highscore) as scoreSum, SUM(stars) AS starsSum, SUM(CASE WHEN stars > 0 THEN 1 ELSE 0 END) AS completedLevels FROM EpisodeLevelScores WHERE episodeId = ? AND stars BETWEEN 0 AND 3 GROUP BY episodeId",
                                                    new String[] { format.format(episodeData.episodeId) }))
                                    .get(episodeData.episodeId);

                    // The episode's score sum is submitted only while its completed-level count is
                    // at most LEVEL_CAP.
                    if (episodeCounts.completedLevels <= BoardCallbacks.LEVEL_CAP) {
                        // Submit the episode score
                        final String leaderboardId = getString(episodeData.leaderboardResId);
                        getLeaderboardsClient().submitScore(leaderboardId, episodeCounts.scoreSum);
                    }
                }

                if (signedIn) {
                    // Builds a progress line with one "(completed/LEVEL_CAP)" entry for each
                    // registered episode in the summary and saves it with the snapshot.
                    final StringBuilder progress = new StringBuilder();
                    final SparseArray<LevelCounts> sums = LevelScoreStore.readSummaries(db.database.rawQuery(
                            "SELECT episodeId, SUM(highscore) as scoreSum, SUM(stars) AS starsSum, SUM(CASE WHEN stars > 0 THEN 1 ELSE 0 END) AS completedLevels  FROM EpisodeLevelScores GROUP BY episodeId",
                            null));
                    for (int i = 0; i < sums.size(); i++) {
                        if (progress.length() > 0) {
                            progress.append(", ");
                        }

                        final LevelCounts sum = sums.valueAt(i);
                        if (EpisodeRegistry.episodesById.get(sum.episodeId) != null) {
                            progress.append(getString(R.string.episode));
                            progress.append(String.format(Locale.getDefault(), " (%d/%d)",
                                    sum.completedLevels, BoardCallbacks.LEVEL_CAP));
                        }
                    }
                    SnapshotDisplay.saveSnapshot(this, getSnapshotsClient(), 0, false, db, progress.toString());
                }
            } finally {
                // The database is closed in finally, so a failed query or save still releases it.
                db.close();
            }

            // Unlock achievements
            if (signedIn) {
                // Thresholds use the one-based level, so winning level 120 unlocks the 10, 25, 50
                // and 100 achievements in one pass.
                if (currentLevel + 1 >= 10) {
                    getAchievementsClient().unlock(getString(R.string.achievement_ho_ho_here_comes_the_cat));
                }
                if (currentLevel + 1 >= 25) {
                    getAchievementsClient().unlock(getString(R.string.achievement_think_im_made_of_cardboard));
                }
                if (currentLevel + 1 >= 50) {
                    getAchievementsClient().unlock(getString(R.string.achievement_raven_one));
                }
                if (currentLevel + 1 >= 100) {
                    getAchievementsClient().unlock(getString(R.string.achievement_centurion));
                }
                if (currentLevel + 1 >= 150) {
                    getAchievementsClient().unlock(getString(R.string.achievement_hes_bunny));
                }
            }
        }

        final boolean hasLiveOps = remoteConfig.getBoolean("live_ops_enabled");
        final long liveOpsMinimumLevel = remoteConfig.getLong("live_ops_minimum_level");

        // Live ops update only on a win, with live ops enabled and the zero-based level at or past
        // the configured minimum; otherwise the whole panel is hidden.
        if (win && hasLiveOps && currentLevel >= liveOpsMinimumLevel) {
            // Show live ops
            final LiveOpsPanel liveOpsBonuses = this.liveOpsBonuses;

            // Collect stuff from all objectives
            final int liveOpStars = canShowFreeGame ? stars : 0;

            for (LiveOp liveOp : liveOpsBonuses.liveOps) {
                if (liveOp == null) {
                    continue;
                }

                // A finished op is restarted before this win's stars are added, so they count
                // toward the new period.
                if (liveOp.state.finished) {
                    liveOp.restart();
                }

                if (liveOpStars > 0) {
                    final LiveOpState state = liveOp.state;
                    if (liveOpStars < 0) {
                        throw new RuntimeException("stars < 0");
                    }
                    state.stars += liveOpStars;
                    liveOp.save();
                }

                final LiveOpState state = liveOp.state;
                final LiveOpView view = liveOp.view;
                // An op's view is shown only while the op is unfinished and now lies between
                // startTime and startTime + duration; any other case falls through to GONE.
                if (!state.finished && System.currentTimeMillis() > state.period.startTime) {
                    final LiveOpPeriod period = state.period;
                    if (System.currentTimeMillis() < period.startTime + period.duration) {
                        view.setVisibility(View.VISIBLE);
                        final LiveOpPeriod endPeriod = state.period;
                        view.endTime = endPeriod.startTime + endPeriod.duration;
                        view.progressGroup.setVisibility(View.GONE);
                        view.completedGroup.setVisibility(View.GONE);
                        view.counting = false;

                        if (!state.finished && System.currentTimeMillis() > state.period.startTime) {
                            final LiveOpPeriod current = state.period;
                            if (System.currentTimeMillis() < current.startTime + current.duration) {
                                final String reward = "+" + view.numberFormat.format(current.reward);
                                final int objective = current.objective;
                                // When the objective is reached, the completed reward is shown.
                                // Otherwise the progress is shown, so 18 stars against an
                                // objective of 30 read "18/30" with the bar at 18 of 30, and the
                                // countdown is turned on.
                                if (state.stars >= objective) {
                                    view.completedGroup.setVisibility(View.VISIBLE);
                                    view.completedRewardText.setText(reward);
                                } else {
                                    view.progressGroup.setVisibility(View.VISIBLE);
                                    view.rewardText.setText(reward);
                                    view.progressText.setText(state.stars + "/" + objective);
                                    view.progressBar.setMax(objective);
                                    view.progressBar.setProgress(state.stars);
                                    view.counting = true;
                                }
                            }
                        }

                        // Update the countdown
                        view.handler.removeMessages(1);
                        if (view.getVisibility() == View.VISIBLE && view.counting) {
                            view.updateCountdown();
                            view.handler.sendEmptyMessageDelayed(1, 1000L);
                        }
                        continue;
                    }
                }
                view.setVisibility(View.GONE);
            }

            liveOpsBonuses.layout.setVisibility(View.VISIBLE);
        } else {
            this.liveOpsBonuses.layout.setVisibility(View.GONE);
        }

        // Buy with coins / watch rewarded video allowed?
        if (canShowFreeGame && !win && extraMoveCount < remoteConfig.getLong("extra_moves_max_count")) {
            final BoardCallbacks onRewardRunnable = new BoardCallbacks(this);

            int rewardedVideoShowInterval = (int) remoteConfig.getLong("extra_moves_show_rewarded_interval");
            // An interval of 1 or less always includes the rewarded option; with interval 2, grant
            // counts 0 and 2 include it and count 1 does not.
            boolean includeWatchRewardedVideos = rewardedVideoShowInterval <= 1 || extraMoveCount % rewardedVideoShowInterval == 0;

            // Set details
            final BuyExtraMovesView offerView = extraMovesOfferView;
            final RewardClient rewardedAds = includeWatchRewardedVideos ? rewardedAdManager : null;
            final int extraMovesCount = episodeData.levelType.extraMoves();

            // The offer is hidden only when the player can neither afford it with coins nor watch
            // a loaded rewarded ad.
            if (coinsWallet.coins < CoinManager.ITEM_EXTRA_MOVES_COST && (rewardedAds == null || !rewardedAds.isLoaded())) {
                offerView.setVisibility(View.GONE);
            } else {
                offerView.setTextViewExtraMovesCount(extraMovesCount);
                offerView.setTextViewExtraMovesCost(CoinManager.ITEM_EXTRA_MOVES_COST);

                final View buyButton = offerView.getBuyButton();
                // Without enough coins, the buy button still shows but gets the insufficient-coins
                // listener instead of a purchase.
                if (coinsWallet.coins < CoinManager.ITEM_EXTRA_MOVES_COST) {
                    buyButton.setOnClickListener(new InsufficientCoinsMovesClickListener(coinsWallet));
                } else {
                    buyButton.setOnClickListener(new ExtraMovesClickListener(coinsWallet, onRewardRunnable, extraMovesCount));
                }

                final View watchButton = offerView.getWatchButton();
                // The watch button appears only for a loaded rewarded ad allowed by the interval
                // above.
                if (rewardedAds != null && rewardedAds.isLoaded()) {
                    watchButton.setVisibility(View.VISIBLE);
                    watchButton.setOnClickListener(new MovesRewardClickListener(coinsWallet, rewardedAds, extraMovesCount));
                } else {
                    watchButton.setVisibility(View.GONE);
                }

                offerView.setVisibility(View.VISIBLE);
            }
        } else {
            extraMovesOfferView.setVisibility(View.GONE);
        }

        // Give some coins for 3 stars
        String coinsCountToDisplay = null;

        // 5 coins are added only on the first three-star result, and only when canShowFreeGame is
        // set.
        if (canShowFreeGame && win && stars == 3 && awardedThreeStars) {
            coinsWallet.addCoins(this, 5);

            final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
            coinsCountToDisplay = "+" + numberFormat.format(5);
        }

        if (win) {
            gameOverView.setLeaderboardButtonVisibility(View.VISIBLE);
        } else {
            gameOverView.setLeaderboardButtonVisibility(View.GONE);
        }

        appComponent.getRatingConfig();

        gameOverView.setVisibility(View.VISIBLE);

        if (win) {
            // The star animation flag is off after an interstitial attempt. showResult gets
            // whether coins were awarded, whether the one-based level reached LEVEL_CAP, and the
            // 5-coin amount.
            gameOverView.showStars(stars, canShowFreeGame && !didShowInterstitial);
            gameOverView.showResult(true,
                    coinsCountToDisplay != null, (currentLevel + 1 >= BoardCallbacks.LEVEL_CAP), 5);
        } else {
            gameOverView.showResult(false, false, false, 0);
        }

        // Show other reward
        rewardBonusButton.setVisibility(View.GONE);

        // The bonus button, hidden above, comes back only when coins were awarded and a rewarded
        // ad is loaded.
        if (coinsCountToDisplay != null) {
            if (rewardedAdManager != null && rewardedAdManager.isLoaded()) {
                // Show layout
                rewardBonusButton.setVisibility(View.VISIBLE);
                rewardBonusButton.setText(coinsCountToDisplay);

                // Set listener
                rewardBonusButton.setOnClickListener(new BoardClickListener(this, 3));
            }
        }

        if (win && canShowFreeGame && !didShowInterstitial && remoteConfig.getBoolean("rating_should_request")) {
            final long minimumCallsBeforeRating = remoteConfig.getLong("rating_minimum_calls_before_request");
            final RatingPrompter requester = ratingRequester;

            if (requester.ratingEnabled) {
                // Each eligible win raises requestCalls. With a minimum of 5, the in-app review
                // flow is requested at call 4 when none is pending, and the prompt launches on a
                // later call once the requester holds a ReviewInfo.
                final long calls = requester.requestCalls += 1L;
                final GameBoardActivity activity = (GameBoardActivity) requester.context;

                // Prepare the in-app review
                if (calls >= minimumCallsBeforeRating - 1L && requester.reviewManager == null) {
                    final Context applicationContext = activity.getApplicationContext();
                    final Context context = applicationContext == null ? activity : applicationContext;
                    requester.reviewManager = ReviewManagerFactory.create(context);
                    requester.reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewInfoListener(requester));
                }

                final ReviewInfo reviewInfo = requester.reviewInfo;
                if (reviewInfo != null) {
                    try {
                        requester.reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(new ReviewVoidListener(requester));
                    } catch (ActivityNotFoundException e) {
                        Log.d("\u02c7", e.toString());
                    }
                    // After a launch, the prompt time and a call count of 0 are saved, the review
                    // objects are dropped and this prompter is disabled.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putLong(PREF_LAST_RATING_REQUEST, System.currentTimeMillis())
                            .putLong(PREF_RATING_REQUEST_CALLS, 0L).apply();
                    requester.reviewManager = null;
                    requester.reviewInfo = null;
                    requester.ratingEnabled = false;
                } else if (requester.requestCalls <= minimumCallsBeforeRating) {
                    // Until a prompt launches, the running count is saved, but only while it is at
                    // most the configured minimum.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putLong(PREF_RATING_REQUEST_CALLS, requester.requestCalls).apply();
                }
            }
        }

        // finally show the top bar
        topBarView.setVisibility(View.VISIBLE);

        // Confetti follows the same rule as the star animation: a free-game win with no
        // interstitial attempt, and the config flag set.
        if (canShowFreeGame && win && remoteConfig.getBoolean("ui_fire_confetti") && !didShowInterstitial) {
            launchConfetti();
        }
    }

    /**
     * Restart game, hide overlay.
     */
    public final void hideGameOver() {
        // Undoes the game-over state so play can continue, either after extra moves or when a
        // level is loaded.
        gameOverView.setVisibility(View.GONE);
        confettiView.setVisibility(View.INVISIBLE);

        // re-enable game view
        gameView.setEnabled(true);

        // hide the top bar when the level has no move limit
        if (!episodeData.levelType.hasMoveLimit()) {
            // Levels without a move limit hide the top bar during play, and onLevelEnded makes it
            // visible again.
            topBarView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Load the interstitial ads
     */
    public final void loadInterstitialAds() {
        // Providers are sorted and each one is asked to load, except that only the first exclusive
        // provider in sorted order is loaded. With [A exclusive, B, C exclusive], A and B load and
        // C is skipped. A provider that throws is logged and the loop goes on.
        AdManager adManager = interstitialAds;
        List<AdProvider> adapters = adManager.providers;
        if (adapters != null && !adapters.isEmpty()) {
            adManager.loadRequested = true;
            Collections.sort(adManager.providers);
            boolean hasDelayedAd = false;
            for (int i = 0; i < adManager.providers.size(); i++) {
                try {
                    AdProvider adapter = adManager.providers.get(i);

                    // Only one delayed adapter is loaded
                    if (adapter.isExclusive()) {
                        if (!hasDelayedAd) {
                            hasDelayedAd = true;
                        } else {
                            continue;
                        }
                    }

                    adapter.load();
                } catch (Throwable ex) {
                    Log.e(AdManager.TAG,
                            "Failed to load ad for provider: ".concat(adManager.providers.get(i).getName()),
                            ex);
                }
            }
        }
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState Bundle
     */
    @SuppressWarnings({"RedundantArrayCreation", "ReuseOfLocalVariable", "control_flow"})
    public final void initialize(Bundle savedInstanceState) {
        // Call the super first
        super.onCreate(savedInstanceState);

        // This is the settings object the whole activity uses; the local copy in onCreate only
        // feeds the GameMode flags.
        final GameSettings gameSettings = new GameSettings();
        gameSettings.load(this);
        this.gameSettings = gameSettings;

        // Get if we are eligible to display ads in this region
        String zoneId = new String(new byte[] {65, 115, 105, 97, 47, 74, 101, 114, 117, 115, 97, 108, 101, 109});
        String countryCode = new String(new byte[] {73, 83, 82});
        // Ads are ruled out when the network operator code starts with a fixed prefix; otherwise
        // the default time zone ID and the default locale's ISO3 country are each compared with a
        // fixed value. All three values are built from byte arrays.
        boolean excludedRegion = false;
        try {
            // Check the network operator
            String operatorPrefix = new String(new byte[] {52, 50, 53});
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String networkOperator = telephonyManager.getNetworkOperator();
                if (networkOperator != null && !networkOperator.isEmpty()
                        && networkOperator.startsWith(operatorPrefix)) {
                    excludedRegion = true;
                }
            }
        } catch (Throwable e) {
            // A failed telephony lookup is printed and ignored, and the time zone and locale
            // checks still run.
            e.printStackTrace();
        }

        if (!excludedRegion) {
            // Get default timezone
            final TimeZone tz = TimeZone.getDefault();
            if (tz != null && zoneId.equals(tz.getID())) {
                excludedRegion = true;
            } else {
                // Get default locale
                final Locale l = Locale.getDefault();
                if (l != null) {
                    try {
                        // getISO3Country can throw MissingResourceException; the exception is
                        // swallowed and the region counts as not excluded.
                        if (countryCode.equals(l.getISO3Country())) {
                            excludedRegion = true;
                        }
                    } catch (Throwable ex) {
                    }
                }
            }
        }

        adsEligible = !excludedRegion;

        // Get the app component
        if (getApplication() instanceof AppComponent) {
            // An application that does not implement AppComponent gets a DefaultAppComponent.
            appComponent = (AppComponent) getApplication();
        } else {
            appComponent = new DefaultAppComponent();
        }

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // Defaults from the XML resource are registered before the RemoteConfig wrapper is created
        // and read.
        RemoteConfigSetup.initialize(this, false, R.xml.remote_config_defaults);

        // Init the remote config
        remoteConfig = new RemoteConfig(this);

        // Init the ads handler
        interstitialAds = new AdManager();
        // The manager is created even when ads are off, so later null checks are not needed. The
        // frequency stays 0 unless shouldShowAds passes, and onLevelEnded never reaches the
        // manager at frequency 0.
        interstitialAds.trackers.add(new AnalyticsAdListenerHolder(analytics).listener);
        interstitialAds.listener = this;
        interstitialFrequency = 0;

        // Load ads only when the user didn't disable them
        if (shouldShowAds()) {
            // Init
            appComponent.initializeAds();
            appComponent.setSoundEnabled(gameSettings.soundEnabled);

            screensSinceLastAd = 0;
            if (savedInstanceState != null) {
                // The count survives re-creation under the same key that saveScreensCount writes.
                screensSinceLastAd = savedInstanceState.getInt("ACTIVITY_STATE_SCREENS_SINCE_LAST_AS", 0);
            }

            // Init ads
            appComponent.initInterstitialAds(this, interstitialAds, remoteConfig);

            // Read the actual frequency
            interstitialFrequency = (int) remoteConfig.getLong("ads_interstitial_display_freq");

            // Load when needed...
            if (interstitialFrequency == 1) {
                // At frequency 1 the very next qualifying screen already shows an ad, so loading
                // starts now; higher frequencies start loading in onLevelEnded when the count
                // reaches frequency - 1.
                loadInterstitialAds();
            }
        }
    }

    // Clears the manager's trackers and listener, destroys each provider (a failure is logged and
    // the loop moves on), drops every reference and then runs super.onDestroy, so onDestroy must
    // call it exactly once.
    public final void releaseAds() {
        if (interstitialAds != null) {
            if (interstitialAds.providers != null) {
                interstitialAds.trackers = null;
                interstitialAds.listener = null;

                for (int i = 0; i < interstitialAds.providers.size(); i++) {
                    try {
                        interstitialAds.providers.get(i).destroy();
                    } catch (Throwable ex) {
                        Log.e(AdManager.TAG,
                                "Failed to destroy: ".concat(interstitialAds.providers.get(i).getName()),
                                ex);
                    }
                }

                interstitialAds.providers = null;
            }

            interstitialAds = null;
        }

        // Call the super
        super.onDestroy();
    }

    /**
     * Pause ads
     * */
    public final void pauseAds() {
        // Call super
        super.onPause();

        if (interstitialOverlay != null) {
            // A null overlay blocks interstitials in onLevelEnded until resumeAds looks the view
            // up again.
            interstitialOverlay = null;
        }
    }

    /**
     * Resume ads
     */
    public final void resumeAds() {
        // Call the super
        super.onResume();

        // Reloaded so that preference changes made elsewhere, such as a granted rewarded extra
        // move, are visible here.
        gameSettings.load(this);

        // The overlay starts hidden; its clicks go back to this activity through a
        // BoardClickListener.
        interstitialOverlay = this.findViewById(R.id.interstital_overlay);
        interstitialOverlay.setOnClickListener(new BoardClickListener(this, 0));
        interstitialOverlay.setVisibility(View.GONE);
    }

    // super.onSaveInstanceState runs first, then the count is stored as a plain int under the key
    // initialize reads.
    public final void saveScreensCount(Bundle outState) {
        // Call the super
        super.onSaveInstanceState(outState);

        // Save the screens count
        outState.putInt("ACTIVITY_STATE_SCREENS_SINCE_LAST_AS", screensSinceLastAd);
    }

    /**
     * Load the level from the levels asset or from the given level data.
     */
    public final void loadLevel() {
        // The one-based level is bucketed for the analytics property: level 42 falls in "10",
        // level 120 in "100", and 5000 or more in "5000".
        final int levelNumber = currentLevel + 1;

        String levelGroup = "5000";
        {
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
            }
        }
        analytics.setUserProperty("level_group", levelGroup);

        // NBO is set to "true" when ads are removed and cleared with null otherwise.
        if (gameSettings.adsRemoved) {
            this.analytics.setUserProperty("NBO", "true");
        } else {
            this.analytics.setUserProperty("NBO", null);
        }

        // Per-level state is reset here, which is why onCreate saves and restores the extra moves
        // around the call.
        levelStarted = false;
        extraMoves = 0;
        extraMoveCount = 0;

        // Set level in top bar
        gameStateView.setLevel(currentLevel + 1);

        // Levels past the stored ones reuse a seeded random stored level
        int storedLevel = currentLevel;
        SeededRandom rnd = null;
        // From index 18000 onward, rnd is seeded from the levels-data asset, the level and 10007,
        // and rnd.nextInt(3000) + 2000 picks a stored line from 2000 to 4999. The same rnd then
        // shuffles that level's colours.
        if (storedLevel >= 18000) {
            byte[] levelsData = AppUtils.readAsset(this, "levels-data");

            rnd = new SeededRandom(levelsData, storedLevel, 10007);
            storedLevel = rnd.nextInt(3000) + 2000;
        }

        // Get level string
        String levelData = null;

        // A URI passed in the intent replaces the bundled level line.
        String argLevelData = getIntent().getExtras().getString(PARAM_EXTRA_LEVEL_DATA, null);
        boolean customLevel = false;
        if (argLevelData == null) {
            InputStream is = null;

            try {
                is = getAssets().open("levels/levels");
                // closing the gzip stream below ends its inflater and closes the asset
                is = new GZIPInputStream(is);
                final BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                // Seek to level
                int i = 0;

                // Each line of the gzipped asset is one level; reading stops at line storedLevel,
                // and running out of lines leaves levelData null, which throws below.
                do {
                    String s = reader.readLine();
                    if (s == null) {
                        break;
                    } else if (i == storedLevel) {
                        levelData = s;
                        break;
                    }

                    i++;
                } while (true);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (levelData == null) {
                throw new RuntimeException(
                        "Failed to load levelString for episode: " + episodeData.episodeId + ", level: " + currentLevel + " ");
            }
        } else {
            // Create string from resource path...
            Uri uri = Uri.parse(argLevelData);

            StringBuilder levelString = new StringBuilder();

            InputStream is = null;
            try {
                is = getContentResolver().openInputStream(uri);
                InputStreamReader reader = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(reader);

                String line;
                while ((line = br.readLine()) != null) {
                    // A custom level may span several lines; each is trimmed and joined with
                    // single spaces before parsing.
                    levelString.append(line.trim());
                    levelString.append(' ');
                }
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Save string
            levelData = levelString.toString().trim();
            customLevel = true;
        }

        // Got it, now lets add it to the game view
        final ArrayList<Integer> levelStringList = (ArrayList<Integer>) NumberListParser.parseIntList(levelData, ' ');

        // Get the two and three stars objectives
        twoStarMoves = levelStringList.remove(0);
        threeStarMoves = levelStringList.remove(0);

        shootingAngles = new ArrayList<>();

        // Handle settings updates
        moveLimit = levelStringList.get(1);

        if (episodeData.levelType.hasMoveLimit()) {
            // The tuned move limit is written back into the list so the engine sees it.
            moveLimit = LevelTuning.adjust(remoteConfig, episodeData.tuningKeys, moveLimit, 1, currentLevel);
            levelStringList.set(1, moveLimit);
        }

        int twoStarObjective = levelStringList.remove(2);
        int threeStarObjective = levelStringList.remove(2);

        // On move-limit levels the line's objectives replace the thresholds, and an objective of 0
        // falls back to a share of the limit: moveLimit 25 gives 20 for two stars and 15 for
        // three.
        if (episodeData.levelType.hasMoveLimit()) {
            twoStarMoves = twoStarObjective;
            threeStarMoves = threeStarObjective;

            if (twoStarObjective == 0) {
                twoStarMoves = (int) (moveLimit * 0.80f);
            }

            if (threeStarObjective == 0) {
                threeStarMoves = (int) (moveLimit * 0.60f);
            }
        }

        // Handle a/b testing objectives
        twoStarMoves = LevelTuning.adjust(remoteConfig, episodeData.tuningKeys, twoStarMoves, 2, currentLevel);
        threeStarMoves = LevelTuning.adjust(remoteConfig, episodeData.tuningKeys, threeStarMoves, 3, currentLevel);

        // A static flag, visible to every reader of GameMode.
        GameMode.firstLevel = currentLevel == 0;

        // Params
        levelStringList.add(0, episodeData.levelType.modeId());

        // Randomize all colors if needed
        if (rnd != null) {
            SparseIntArray mapping = new SparseIntArray();

            // Builds a random one-to-one mapping of colours 1 to 8. Each pass takes a random
            // remaining key and a random remaining value and removes both, so after eight passes
            // every colour has exactly one distinct target.
            for (int i = 1; i <= 8; i++) {
                mapping.append(i, i);
            }
            // Exclude start
            mapping.delete(9);
            SparseIntArray remapping = mapping.clone();

            SparseIntArray full = new SparseIntArray();

            while (mapping.size() > 0) {
                final int key1 = rnd.nextInt(mapping.size());
                final int key2 = rnd.nextInt(remapping.size());

                full.append(mapping.keyAt(key1), remapping.valueAt(key2));
                mapping.removeAt(key1);
                remapping.removeAt(key2);
            }

            // Any number is mapped to itself
            full.append(0, 0);
            // Start is the same
            full.append(9, 9);
            // End is the same
            full.append(1001, 1001);

            // Here we have mapping for all
            for (int i = 7; i < levelStringList.size(); i++) {
                // Entries from index 7 onward are remapped, leaving the mode id and the six header
                // values before them unchanged.
                final int newColor = full.get(levelStringList.get(i), -1);

                if (newColor == -1) {
                    throw new RuntimeException("Could not find mapping for color: " + levelStringList.get(i));
                }

                levelStringList.set(i, newColor);
            }
        }

        // Set the data from the level string...
        final BubbleGameView engine = gameView.gameEngine;
        // A stopped engine loads the list directly; a running one gets it as message 1 through its
        // own message queue.
        if (!engine.running) {
            engine.loadLevel(levelStringList);
        } else {
            engine.postMessage(1, 0, 0, levelStringList);
        }

        // Only the first level from bundled data starts the tutorial and logs tutorial_begin; a
        // custom level at index 0 does not.
        if (currentLevel == 0 && !customLevel) {
            // Tutorial begin event
            this.analytics.logEvent("tutorial_begin", new Bundle());

            Prefs tutorial = gameView.gameEngine.tutorial;
            tutorial.active = true;
            tutorial.touching = false;
            tutorial.shown = true;
        }
    }

    /**
     * Disable ads for the given duration.
     *
     * @param duration
     *          The duration in milliseconds
     */
    public final void disableAdsFor(long duration) {
        final GameSettings gameSettings = this.gameSettings;

        // The end of the ad-free period is now + duration, saved as an encoded string; commit
        // writes it synchronously.
        gameSettings.timeWithoutAds = System.currentTimeMillis() + duration;

        // Save the preference
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PrefCodec.encode(PREF_TIME_WITHOUT_ADS_KEY), PrefCodec.encodeLong(gameSettings.timeWithoutAds));
        editor.commit();

        // The banner and the remove-ads button are hidden at once, without waiting for
        // updateRemoveAdsButton.
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.INVISIBLE);
        }

        topBarView.setRemoveAdsButtonVisibility(View.INVISIBLE);

        appComponent.loadAppOpenAd(false);
    }

    /**
     * @return Returns true when ads should be show
     */
    public final boolean shouldShowAds() {
        // Removed ads win over everything else. The level tested is the one from the launching
        // intent, not the restored currentLevel, so after re-creation the answer depends on the
        // level the activity was started with.
        if (gameSettings.adsRemoved) {
            return false;
        }

        final int minimumLevel = (int) remoteConfig.getLong("ads_display_minimum_level");
        final int currentLevel = getIntent().getExtras().getInt(PARAM_EXTRA_LEVEL);

        return (adsEligible && minimumLevel <= currentLevel && !DeviceUtils.isLegacyDevice(this) && remoteConfig.getBoolean("ads_should_display"));
    }

    /**
     * @return Returns true when no valid ad-free period is active
     */
    public final boolean isAdFree() {
        // True when timeWithoutAds is in the past, or more than 10 minutes ahead of now. At time
        // T, T + 5 minutes gives false, while T + 15 minutes and T - 1 give true.
        return gameSettings.timeWithoutAds < System.currentTimeMillis() || gameSettings.timeWithoutAds > System.currentTimeMillis() + 10 * 60 * 1000L;
    }

    /**
     * Log the currently clicked button
     *
     * @param buttonName
     *          Button name
     */
    public final void logButtonClick(String buttonName) {
        final Bundle bundle = new Bundle();
        bundle.putString("button_name", buttonName);

        analytics.logEvent("button_click", bundle);
    }

    // The banner is visible exactly when isAdFree is true. The remove-ads button also needs
    // shouldShowAds and the ads_allow_remove flag.
    public final void updateRemoveAdsButton() {
        if (bannerAdView != null) {
            if (isAdFree()) {
                bannerAdView.setVisibility(View.VISIBLE);
            } else {
                bannerAdView.setVisibility(View.INVISIBLE);
            }
        }

        if (isAdFree() && shouldShowAds() && remoteConfig.getBoolean("ads_allow_remove")) {
            topBarView.setRemoveAdsButtonVisibility(View.VISIBLE);
        } else {
            topBarView.setRemoveAdsButtonVisibility(View.INVISIBLE);
        }
    }
}
