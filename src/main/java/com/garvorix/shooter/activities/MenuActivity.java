/*
 * Drives the game's main menu. It wires the menu buttons, picks the background theme on each
 * resume, asks for a consent-information update, and reacts to sign-in results by toggling the
 * sign-in views. After a manual sign-in it also saves a snapshot whose description sums up episode
 * progress. Its options menu opens the preferences, picks level files for the editor flows, and
 * backs up or restores the levels database, with picked files handled in onActivityResult. The
 * base class's onCreate and onResume are called from inside initialize and playEntryAnimations,
 * not directly from onCreate and onResume.
 */
package com.garvorix.shooter.activities;

import app.common.core.RemoteConfigReader;

import game.DefaultGameApplication;
import app.levelselect.EpisodeData;
import game.GameApplication;
import app.game.GameSettings;

import app.sprite.EpisodeRegistry;

import app.levelselect.LevelCounts;
import app.levelselect.LevelScoreStore;

import app.common.SignInChecker;

import android.preference.PreferenceManager;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.garvorix.shooter.R;
import com.garvorix.utils.games.theme.BackgroundThemeView;

import com.google.android.ump.FormError;

import com.google.android.ump.UserMessagingPlatform;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import display.ScreenSetup;


import menu.MenuButtonListener;


import com.google.android.gms.games.SnapshotsClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;


import app.base.BaseActivity;

import game.view.SnapshotDisplay;

public class MenuActivity extends BaseActivity {
    /**
     * Stored background theme value that means no theme was chosen, so the remote setting decides.
     */
    public static final int DEFAULT_VALUE = 0;
	/**
	 * Request codes for startActivityForResult; they must stay distinct so onActivityResult can
	 * tell the three editor flows and the restore apart.
	 */
	static final int RC_GET_EDITOR_LEVEL_NORMAL = 9100;
    static final int RC_GET_EDITOR_LEVEL_DEMO_LANDSCAPED = 9101;
    static final int RC_GET_EDITOR_LEVEL_DEMO_PORTRAIT = 9102;
    static final int RC_GET_DATABASE = 9103;

    /**
     * Bundle key under which onSaveInstanceState stores the manual sign-in flag and initialize
     * reads it back.
     */
    private static final String EXTRA_MANUAL_GOOGLE_SIGN_IN = "mManualGoogleSignInPerformed";

    /**
     * Never null after initialize: it is the application object when that is a GameApplication,
     * and otherwise a new DefaultGameApplication.
     */
    public GameApplication gameApplication;
	
    public RemoteConfigReader settings;

    public BackgroundThemeView backgroundThemeView;

    public GameSettings themePreferences;
	
	/**
	 * When true, the next onSignInSucceeded saves a snapshot; the flag is cleared after that
	 * attempt.
	 */
	public boolean manualGoogleSignInPerformed;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        // initialize calls super.onCreate and sets the content view, so the lookup after it can
        // find the background view.
        initialize(savedInstanceState);
		
		backgroundThemeView = (BackgroundThemeView)
	                findViewById(R.id.backgroundThemeView);
	}
    
    @Override
    public final void onResume() {
        // playEntryAnimations makes the super.onResume call, which Android requires; onResume must
        // go through it exactly once.
        playEntryAnimations();
        
        // A fresh local settings object is loaded here and shadows the field, so a theme changed
        // elsewhere shows when the menu comes back.
        GameSettings themePreferences = new GameSettings(this);
        themePreferences.load(this);
        
        int themeType = themePreferences.backgroundTheme;
		// A stored theme other than 0 wins; otherwise "winter" maps to 2, "dark" to 3, and
		// anything else, null included, to 1.
		if (themeType != DEFAULT_VALUE) {
		    backgroundThemeView.setBackgroundThemeType(themeType);
		}
		else {
	        String theme_ui = settings.getString("ui_background_theme");

            int themeTypeID = 1;
            if ("winter".equals(theme_ui)) {
                themeTypeID = 2;
            }
            else if ("dark".equals(theme_ui)) {
                themeTypeID = 3;
            }

	        backgroundThemeView.setBackgroundThemeType(themeTypeID);
		}
		
		// Resumed only after the theme type is set, so the view restarts with the current theme.
		backgroundThemeView.resume();
    }

	@Override
	public final void onPause() {
		super.onPause();
		
		// Pausing goes through the view's cached renderer, while onResume calls resume on the view
		// itself.
		backgroundThemeView.cachedRenderer.pause();
	}
    
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		backgroundThemeView.release();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.activity_menu, menu);

        // The three editor entries are hidden every time the menu is built; only the two database
        // entries depend on a setting.
        menu.findItem(R.id.action_editor_create_normal).setVisible(false);
        menu.findItem(R.id.action_editor_create_landscape_demo).setVisible(false);
        menu.findItem(R.id.action_editor_create_portrait_demo).setVisible(false);
        
        // Remote flag; when false, both the backup and the restore entries stay hidden.
        boolean showAdvancedDatabaseOptions = settings.getBoolean(
                "debug_database_backup_and_restore");
        
        MenuItem actionDatabaseBackup = menu.findItem(R.id.action_database_backup);
        MenuItem actionDatabaseRestore = menu.findItem(R.id.action_database_restore);
        
        actionDatabaseBackup.setVisible(showAdvancedDatabaseOptions);
        actionDatabaseRestore.setVisible(showAdvancedDatabaseOptions);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item falls through to return true; unknown items go to the base class.
        if (item.getItemId() == R.id.action_preferences) {
            Intent intent = new Intent(this, ShooterPreferenceActivity.class );
            startActivity( intent );
        }
		else if (item.getItemId() == R.id.action_editor_create_normal
				|| item.getItemId() == R.id.action_editor_create_landscape_demo
                    || item.getItemId() == R.id.action_editor_create_portrait_demo) {
	    	
	    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.setType("*/*");

	        int requestCode;
	        if (item.getItemId() == R.id.action_editor_create_landscape_demo) {
	            requestCode = RC_GET_EDITOR_LEVEL_DEMO_LANDSCAPED;
	        }
	        else if (item.getItemId() == R.id.action_editor_create_portrait_demo) {
	            requestCode = RC_GET_EDITOR_LEVEL_DEMO_PORTRAIT;
	        }
	        else {
	            requestCode = RC_GET_EDITOR_LEVEL_NORMAL;
	        }
	        startActivityForResult(intent, requestCode);
		}
        else if (item.getItemId() == R.id.action_database_backup) {
            // share the levels database through a content uri of the app's file provider
            File databasePath = getDatabasePath("LevelRecords.db");
            Intent databaseBackupIntent = new Intent(Intent.ACTION_SEND);
            databaseBackupIntent.setType("application/octet-stream");
            // The authority must match the FileProvider declared for this package, and the file
            // must lie in one of its configured paths, or getUriForFile throws
            // IllegalArgumentException.
            Uri databaseUri = FileProvider.getUriForFile(this,
                    getPackageName() + ".provider", databasePath);
            databaseBackupIntent.putExtra(Intent.EXTRA_STREAM, databaseUri);
            startActivity(databaseBackupIntent);
        }
        else if (item.getItemId() == R.id.action_database_restore) {
            // the picked file is copied over the database in onActivityResult
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
          
            startActivityForResult(intent, RC_GET_DATABASE);
        }
        else {
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        
    	// Cancelled or failed picks are ignored entirely.
    	if (resultCode == RESULT_OK) {
	    	if (requestCode == RC_GET_EDITOR_LEVEL_NORMAL || requestCode ==
	    			RC_GET_EDITOR_LEVEL_DEMO_LANDSCAPED || requestCode == 
                        RC_GET_EDITOR_LEVEL_DEMO_PORTRAIT) {
	    		Uri selectedFile = result.getData();
	        	
	        	Intent intent = new Intent(this, GameBoardActivity.class);
				// Editor levels always use episode 100 and level 0; the level itself is passed as
				// the picked uri in string form, and at most one demo flag is added.
				intent.putExtra("PARAM_EXTRA_EPISODE", 100);
				intent.putExtra("PARAM_EXTRA_LEVEL", 0);
				intent.putExtra("PARAM_EXTRA_LEVEL_DATA", selectedFile.toString());
				if (requestCode == RC_GET_EDITOR_LEVEL_DEMO_LANDSCAPED) {
	                intent.putExtra("PARAM_EXTRA_LEVEL_DEMO_LANDSCAPE", true);
				}
				else if (requestCode == RC_GET_EDITOR_LEVEL_DEMO_PORTRAIT) {
				    intent.putExtra("PARAM_EXTRA_LEVEL_DEMO_PORTRAIT", true);
				}

                startActivity(intent);
	    	}
	        else if (result != null && requestCode == RC_GET_DATABASE) {
              Uri fileUri = result.getData();
              if (fileUri != null)
              {
                  // The streams are declared outside the nested try blocks so the finally clauses
                  // can close whichever one was opened, including on the early returns below.
                  InputStream input = null;
                  try {
                      OutputStream output = null;
                      try {
                          input = getContentResolver().openInputStream(fileUri);
                          // the file is copied beside the database, which it replaces once whole
                          File databaseFile = getDatabasePath("LevelRecords.db.restore");
                          // An earlier restore's copy is deleted first. If that fails, the restore stops
                          // and the old file stays in place.
                          if (databaseFile.exists() && !databaseFile.delete()) {
                              FirebaseCrashlytics.getInstance().recordException(
                                  new java.lang.Exception(
                                      "Failed to delete existing levels database"));
                              return;
                          }

                          // make sure parent folder of the databases will exist
                          File databaseFolder = databaseFile.getParentFile();
                          if (!databaseFolder.exists()) {
                            if (!databaseFolder.mkdirs()) {
                              FirebaseCrashlytics.getInstance().recordException(
                                  new java.lang.Exception(
                                      "Failed create databases folder"));
                              return;
                            }
                          }
                          
                          output = new FileOutputStream(databaseFile);
                          
                          // Copies in 4096-byte chunks until read returns -1 at the end of the
                          // stream.
                          int bufferSize = 0x1000;
                          byte[] buffer = new byte[bufferSize];
                          int read;
                          while ((read = input.read(buffer, 0, bufferSize)) > 0) {
                              output.write(buffer, 0, read);
                          }
                          // Closed before the copy is opened so every byte is flushed; the second
                          // close in the finally below does nothing more.
                          output.close();
                          // only a copy that opens as a levels database takes the old one's place
                          SQLiteDatabase restored = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                          try {
                              // The query throws SQLiteException when the file is not a database
                              // or lacks the EpisodeLevelScores table, which skips the rename.
                              restored.query("EpisodeLevelScores", null, null, null, null, null, null).close();
                          } finally {
                              restored.close();
                          }
                          // Both files sit in the databases folder; if the rename fails, the copy
                          // stays and is deleted at the start of the next restore.
                          if (!databaseFile.renameTo(getDatabasePath("LevelRecords.db"))) {
                              throw new IOException("Failed to replace the levels database");
                          }
                      }
                      catch (IOException | SQLiteException e) {
                          // Some exceptions carry no message, so their string form is shown
                          // instead.
                          String message = e.getMessage();
                          Toast.makeText(this, message != null ? message : e.toString(),
                                  Toast.LENGTH_LONG).show();
                      }
                      finally {
                          try {
                              if (output != null) {
                                output.close();
                              }
                          }
                          catch (Throwable e) {
                              e.printStackTrace();
                          }
                      }
                  }
                  finally {
                     try {
                         if (input != null) {
                            input.close();
                         }
                     }
                     catch (Throwable e) {
                         e.printStackTrace();
                     }
                     // Clears the uri from the result intent once the restore has been tried,
                     // whatever the outcome.
                     result.setData(null);
                  }
              }
	        }
        }
    }
	
	/**
	 * Shows the first sign-in view, hides the second and tells the application the state changed;
	 * if sign-in is unavailable, the later check then hides both, overriding the first step.
	 */
	public final void showSignedOutViews() {
		findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
		findViewById(R.id.imageView2).setVisibility(View.GONE);
		
		gameApplication.onSignInStateChanged();
		
		if (SignInChecker.isSignInUnavailable(this)) {
			findViewById(R.id.imageView1).setVisibility(View.GONE);
			findViewById(R.id.imageView2).setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void onSignInFailed() {
		showSignedOutViews();
	}
	
	@Override
	public final void onSignInSucceeded() {
		// Mirrors showSignedOutViews with the two views swapped.
		findViewById(R.id.imageView1).setVisibility(View.GONE);
		findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
		
		gameApplication.onSignInStateChanged();
		
		if (SignInChecker.isSignInUnavailable(this)) {
			findViewById(R.id.imageView1).setVisibility(View.GONE);
			findViewById(R.id.imageView2).setVisibility(View.GONE);
		}
		
		if (manualGoogleSignInPerformed) {
			SnapshotsClient snapshotsClient = getSnapshotsClient();
			// Only the first classic episode is put in this map, so the description below mentions
			// that episode alone.
			SparseArray<EpisodeData> episodes = new SparseArray<>();
			{
				EpisodeData firstEpisode = 
						EpisodeRegistry.classicEpisodes[0];
				episodes.put(firstEpisode.episodeId, firstEpisode);
			}
			
			// Without a snapshots client, no save is tried, but the flag is still cleared and
			// refresh still runs.
			if (snapshotsClient == null) {
				Log.d(SnapshotDisplay.TAG, "NULL snapshots client, not connected");
			}
			else {
				LevelScoreStore database = null;
				try {
					database = new LevelScoreStore(this);
					// description of the saved game: progress of the known episodes
					StringBuilder description = new StringBuilder();
					// One summary per episode id: the summed high scores, the summed stars and the
					// number of levels with at least one star.
					SparseArray<LevelCounts> scores = LevelScoreStore.readSummaries(
							database.db.rawQuery("SELECT episodeId, SUM(highscore) as scoreSum, SUM(stars) AS starsSum, SUM(CASE WHEN stars > 0 THEN 1 ELSE 0 END) AS completedLevels  FROM EpisodeLevelScores GROUP BY episodeId",
									null));
					for (int i = 0; i < scores.size(); i++) {
						// A separator is added only before a known episode that follows existing
						// text; with summaries for one unknown and one known episode whose
						// scoreSum is 5400, the result is the introduction string plus "
						// (5400/118000)" with no comma.
						if (description.length() > 0 && episodes.get(scores.valueAt(i).episodeId) != null) {
							description.append(", ");
						}
						LevelCounts score = scores.valueAt(i);
						if (episodes.get(score.episodeId) != null) {
							description.append(getString(R.string.episode_difficulty_introduction));
							description.append(String.format(Locale.getDefault(), " (%d/%d)",
									score.scoreSum, 118000));
						}
					}
					// Saves through SnapshotDisplay with the open database and the built
					// description; the finally block closes the database whether or not this
					// succeeds.
					SnapshotDisplay.saveSnapshot(this, snapshotsClient, 0, false, database, description.toString());
				}
				catch (Throwable e) {
					// Every failure is caught, so SnapshotDisplay.refresh below still runs. Only errors that
					// SnapshotDisplay.shouldReport marks as reportable go to the crash reporter.
					if (SnapshotDisplay.shouldReport(e)) {
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}
				finally {
					if (database != null) {
						database.close();
					}
				}
			}
			
			// Cleared even when saving failed, so one manual sign-in leads to at most one save
			// attempt.
			manualGoogleSignInPerformed = false;
		}
		
    	// Runs on every successful sign-in, manual or not.
    	SnapshotDisplay.refresh(this, getSnapshotsClient(), false);
    }

    @Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keeps the manual sign-in flag across recreation, so onSignInSucceeded still saves after a
		// sign-in flow that outlived the old instance.
		savedInstanceState.putBoolean(EXTRA_MANUAL_GOOGLE_SIGN_IN, manualGoogleSignInPerformed);
	}

    public final void initialize(Bundle savedInstanceState) {
        // The base onCreate is called here rather than in onCreate, so initialize must run exactly
        // once, first, from onCreate.
        super.onCreate(savedInstanceState);
        
        ScreenSetup.apply(this, false);

        // Created before any other use, because onCreateOptionsMenu and onResume both read remote
        // values from it.
        settings = new RemoteConfigReader(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Application app = getApplication();
        if (app instanceof GameApplication) {
            gameApplication = (GameApplication) app;
        }
        else {
            gameApplication = new DefaultGameApplication();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // drop a stored "gad_rdp" value when it is 0 or when a GPP string is already stored
        String ANDROID_GOOGLE_CONSENT_KEY = "gad_rdp";
        if (prefs.contains(ANDROID_GOOGLE_CONSENT_KEY))
        {
            int gadrdp = prefs.getInt(ANDROID_GOOGLE_CONSENT_KEY, 0);
            
            if (gadrdp == 0)
            {
                prefs.edit().remove(ANDROID_GOOGLE_CONSENT_KEY).apply();
            }
            else
            {
                if (prefs.contains("IABGPP_HDR_GppString"))
                {
                    prefs.edit().remove(ANDROID_GOOGLE_CONSENT_KEY).apply();
                }
            }
        }
        
        // request a consent information update in the background
        ConsentRequestParameters consentParameters = new ConsentRequestParameters.Builder().build();
        
        // The listeners only log; the result of the update changes nothing else in this class.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        ConsentInformation.OnConsentInfoUpdateSuccessListener onConsentUpdated =
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                Log.d("MenuActivity", "consent information updated");
            }
        };
        ConsentInformation.OnConsentInfoUpdateFailureListener onConsentFailed =
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError error) {
                Log.w("MenuActivity", "consent update failed: " + error.getMessage());
            }
        };
        consentInformation.requestConsentInfoUpdate(this, consentParameters, onConsentUpdated,
                onConsentFailed);
        
        // The content view must be set before the findViewById calls that wire the buttons.
        setContentView(R.layout.activity_menu);
        
        // Each of the five listeners is given its own index, 0 through 4, together with this
        // activity.
        findViewById(R.id.play_button).setOnClickListener(new MenuButtonListener(this, 0));
        findViewById(R.id.continue_button).setOnClickListener(new MenuButtonListener(this, 1));
        findViewById(R.id.settings_button).setOnClickListener(new MenuButtonListener(this, 2));
        findViewById(R.id.credits_button).setOnClickListener(new MenuButtonListener(this, 3));
        findViewById(R.id.imageView1).setOnClickListener(new MenuButtonListener(this, 4));

        GameSettings preferences = new GameSettings(this);
        preferences.load(this);
        // Kept in the field so playEntryAnimations can reload it on each resume.
        themePreferences = preferences;

		manualGoogleSignInPerformed = false;
		
		if (savedInstanceState != null) {
	        // Restores the flag written in onSaveInstanceState, defaulting to false.
	        manualGoogleSignInPerformed = savedInstanceState.getBoolean(EXTRA_MANUAL_GOOGLE_SIGN_IN, false);
	    }
	}

    public final void playEntryAnimations() {
        // This is where the base onResume runs for this activity.
        super.onResume();
        
        themePreferences.load(this);
        
        View firstButton = findViewById(R.id.play_button);
        // Only the play button's lookup is checked for null before animating; it slides in from
        // the top, and the settings button slides in from the bottom.
        if (firstButton != null) {
            firstButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_top));
        }

        View thirdButton = findViewById(R.id.settings_button);
        thirdButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_bottom));
    }
}
