package com.garvorix.shooter.activities;

import settings.Settings;

import game.DefaultGameApplication;
import game.Episode;
import game.GameApplication;
import game.ThemePreferences;

import catalog.EpisodeCatalog;

import levels.EpisodeScore;
import levels.LevelRecordsDatabase;

import platform.PlatformSupport;

import preferences.PreferenceNames;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.android.gms.internal.ads.dC;
import com.google.android.gms.internal.ads.we;
import com.garvorix.shooter.R;
import com.garvorix.utils.games.theme.BackgroundThemeView;

import callbacks.ConsentCallback;

import consent.ConsentComponents;
import consent.ConsentExecutor;
import consent.ConsentState;
import consent.LazyProvider;

import crashreporting.CrashReporter;

import display.ScreenSetup;

import listeners.ConsentErrorListener;

import menu.MenuButtonListener;

import requests.ConsentRequest;

import snapshots.SavedGamesClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import fileprovider.SimplePathStrategy;

import gameservices.GameServicesActivity;

import savedgames.SavedGamesHelper;

/**
 * Main menu. It opens the game screens, reflects the sign-in state, backs up and restores the
 * levels database, and writes a saved-game snapshot after a sign-in the user started.
 */
public class MenuActivity extends GameServicesActivity {
    public static final int DEFAULT_VALUE = 0;
	/**
	 * These request codes must stay distinct, because onActivityResult tells the picked level file
	 * and the picked database file apart only by them.
	 */
	static final int RC_GET_EDITOR_LEVEL_NORMAL = 9100;
    static final int RC_GET_EDITOR_LEVEL_DEMO_LANDSCAPED = 9101;
    static final int RC_GET_EDITOR_LEVEL_DEMO_PORTRAIT = 9102;
    static final int RC_GET_DATABASE = 9103;

    private static final String EXTRA_MANUAL_GOOGLE_SIGN_IN = "mManualGoogleSignInPerformed";

    public GameApplication gameApplication;
	
    public Settings settings;

    public BackgroundThemeView backgroundThemeView;

    public ThemePreferences themePreferences;
	
	public boolean manualGoogleSignInPerformed;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        // initialize calls super.onCreate and sets the content view, so the background view can
        // only be found after this call.
        initialize(savedInstanceState);
		
		backgroundThemeView = (BackgroundThemeView)
	                findViewById(R.id.backgroundThemeView);
	}
    
    @Override
    public final void onResume() {
        // super.onResume runs inside playEntryAnimations.
        playEntryAnimations();
        
        ThemePreferences themePreferences = new ThemePreferences();
        themePreferences.load(this);
        
        int themeType = themePreferences.backgroundThemeType;
		// Same mapping as the level selector: a stored 0 falls back to the setting, where winter
		// gives 2, dark gives 3, and anything else gives 1.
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
		
		backgroundThemeView.startRendering();
    }

	@Override
	public final void onPause() {
		super.onPause();
		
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

        // The three level editor entries are always hidden from this menu.
        menu.findItem(R.id.action_editor_create_normal).setVisible(false);
        menu.findItem(R.id.action_editor_create_landscape_demo).setVisible(false);
        menu.findItem(R.id.action_editor_create_portrait_demo).setVisible(false);
        
        // Backup and restore are shown only when the debug_database_backup_and_restore setting is
        // on.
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
        if (item.getItemId() == R.id.action_preferences) {
            Intent intent = new Intent(this, ShooterPreferenceActivity.class );
            startActivity( intent );
        }
		else if (item.getItemId() == R.id.action_editor_create_normal
				|| item.getItemId() == R.id.action_editor_create_landscape_demo
                    || item.getItemId() == R.id.action_editor_create_portrait_demo) {
	    	
	    	// The picker result does not say which editor mode was chosen, so the request code
	    	// carries it.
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
            SimplePathStrategy strategy = FileProvider.getPathStrategy(this,
                    getPackageName() + ".provider");
            String path;
            try {
                // The canonical path resolves symlinks and "..", so the prefix match compares it
                // against the root paths in the same form.
                path = databasePath.getCanonicalPath();
            }
            catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for "
                        + databasePath);
            }
            
            Map.Entry<String, File> root = null;
            // Picks the longest root path that is a prefix of the file's path, so the most
            // specific root wins when roots nest.
            for (Map.Entry<String, File> currentRoot : strategy.mRoots.entrySet()) {
              final String rootPath = currentRoot.getValue().getPath();
              if (path.startsWith(rootPath)) {
                if (root == null || rootPath.length() > root.getValue().getPath().length()) {
                  root = currentRoot;
                }
              }
            }
            
            // No configured root contains the database file, so no content URI can be built for
            // it.
            if (root == null) {
              throw new IllegalArgumentException(
                  dC.ˏ("Failed to find configured root that contains ", path));
            }

            String rootPath = root.getValue().getPath();
            // Strips the root and its separator. For example, root /data/app/databases and path
            // /data/app/databases/LevelRecords.db leave LevelRecords.db.
            if (rootPath.endsWith("/")) {
              path = path.substring(rootPath.length());
            }
            else {
              path = path.substring(rootPath.length() + 1);
            }

            path = Uri.encode(root.getKey()) + '/' + Uri.encode(path, "/");
            Uri res = new Uri.Builder().scheme("content").authority(strategy.mAuthority)
                    .encodedPath(path).build();
            databaseBackupIntent.putExtra(Intent.EXTRA_STREAM, res);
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
        
    	// Cancelled pickers are ignored.
    	if (resultCode == RESULT_OK) {
	    	if (requestCode == RC_GET_EDITOR_LEVEL_NORMAL || requestCode ==
	    			RC_GET_EDITOR_LEVEL_DEMO_LANDSCAPED || requestCode == 
                        RC_GET_EDITOR_LEVEL_DEMO_PORTRAIT) {
	    		Uri selectedFile = result.getData();
	        	
	        	Intent intent = new Intent(this, GameBoardActivity.class);
				intent.putExtra("PARAM_EXTRA_EPISODE", 100);
				intent.putExtra("PARAM_EXTRA_LEVEL", 0);
				intent.putExtra("PARAM_EXTRA_LEVEL_DATA", selectedFile.toString());
				// The demo flags are added only for the two demo request codes. The normal editor
				// request gets neither.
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
                  InputStream input = null;
                  try {
                      OutputStream output = null;
                      try {
                          input = getContentResolver().openInputStream(fileUri);
                          File databaseFile = getDatabasePath("LevelRecords.db");
                          // The old database is deleted first. If that fails, the restore stops
                          // and the old file stays in place.
                          if (databaseFile.exists() && !databaseFile.delete()) {
                              CrashReporter.getInstance().recordException(
                                  new java.lang.Exception(
                                      "Failed to delete existing levels database"));
                              return;
                          }

                          // make sure parent folder of the databases will exist
                          File databaseFolder = databaseFile.getParentFile();
                          if (!databaseFolder.exists()) {
                            if (!databaseFolder.mkdirs()) {
                              CrashReporter.getInstance().recordException(
                                  new java.lang.Exception(
                                      "Failed create databases folder"));
                              return;
                            }
                          }
                          
                          output = new FileOutputStream(databaseFile);
                          
                          // Copies in 4096-byte chunks until read reports the end of the stream.
                          int bufferSize = 0x1000;
                          byte[] buffer = new byte[bufferSize];
                          int read;
                          while ((read = input.read(buffer, 0, bufferSize)) > 0) {
                              output.write(buffer, 0, read);
                          }
                      }
                      catch (IOException e) {
                          // getMessage can be null, so the toast falls back to toString.
                          String message = e.getMessage();
                          Toast.makeText(this, message != null ? message : e.toString(),
                                  Toast.LENGTH_LONG).show();
                      }
                      finally {
                          // Output and input are closed in separate finally blocks, so a failing
                          // close of one does not skip the other. Close errors are only logged.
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
                     result.setData(null);
                  }
              }
	        }
        }
    }
	
	/**
	 * Signed-out state: imageView1 is shown and imageView2 hidden. Both are hidden when the
	 * platform hides sign-in.
	 */
	public final void showSignedOutViews() {
		findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
		findViewById(R.id.imageView2).setVisibility(View.GONE);
		
		gameApplication.onSignInStateChanged();
		
		if (PlatformSupport.shouldHideSignIn(this)) {
			findViewById(R.id.imageView1).setVisibility(View.GONE);
			findViewById(R.id.imageView2).setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void onSignedOut() {
		showSignedOutViews();
	}
	
	@Override
	public final void onSignedIn() {
		findViewById(R.id.imageView1).setVisibility(View.GONE);
		findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
		
		gameApplication.onSignInStateChanged();
		
		if (PlatformSupport.shouldHideSignIn(this)) {
			findViewById(R.id.imageView1).setVisibility(View.GONE);
			findViewById(R.id.imageView2).setVisibility(View.GONE);
		}
		
		// Only a sign-in started by the user writes a snapshot. The flag is cleared afterwards
		// even if the client is null or saving fails.
		if (manualGoogleSignInPerformed) {
			SavedGamesClient mSnapshotsClient = getSnapshotsClient();
			// Only episodes in this map add their name and score to the description. Here it holds
			// just the first catalog episode.
			SparseArray<Episode> episodes = new SparseArray<>();
			{
				Episode firstEpisode = 
						EpisodeCatalog.episodes[0];
				episodes.put(firstEpisode.id, firstEpisode);
			}
			
			if (mSnapshotsClient == null) {
				Log.d("\u02be", "NULL snapshots client, not connected");
			}
			else {
				LevelRecordsDatabase database = null;
				try {
					database = new LevelRecordsDatabase(this);
					// description of the saved game: progress of the known episodes
					StringBuilder description = new StringBuilder();
					// One row per episode, holding the summed high scores, the summed stars and
					// the number of levels with at least one star.
					SparseArray<EpisodeScore> scores = LevelRecordsDatabase.readEpisodeScores(
							database.db.rawQuery("SELECT episodeId, SUM(highscore) as scoreSum, SUM(stars) AS starsSum, SUM(CASE WHEN stars > 0 THEN 1 ELSE 0 END) AS completedLevels  FROM EpisodeLevelScores GROUP BY episodeId",
									null));
					for (int i = 0; i < scores.size(); i++) {
						if (description.length() > 0) {
							description.append(", ");
						}
						EpisodeScore score = scores.valueAt(i);
						if (episodes.get(score.episodeId) != null) {
							description.append(getString(2131689571));
							// Formats the total score against the fixed 118000, for example "
							// (5400/118000)".
							description.append(String.format(Locale.getDefault(), " (%d/%d)",
									score.totalScore, 118000));
						}
					}
					SavedGamesHelper.saveSnapshot(this, mSnapshotsClient, database, description.toString());
				}
				catch (Throwable e) {
					// Every failure is caught, so handleSignIn below still runs. Only errors that
					// SavedGamesHelper marks as reportable go to the crash reporter.
					if (SavedGamesHelper.shouldReport(e)) {
						CrashReporter.getInstance().recordException(e);
					}
				}
				finally {
					// The database is closed on every path, including failures.
					if (database != null) {
						database.close();
					}
				}
			}
			
			manualGoogleSignInPerformed = false;
		}
		
    	// Runs after every sign-in, whether or not a snapshot was written.
    	SavedGamesHelper.handleSignIn(this, getSnapshotsClient());
    }

    @Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keeps the manual sign-in flag across recreation, so onSignedIn still saves after a
		// sign-in flow that outlived the old instance.
		savedInstanceState.putBoolean(EXTRA_MANUAL_GOOGLE_SIGN_IN, manualGoogleSignInPerformed);
	}

    /**
     * Performs all of onCreate's setup: base onCreate, screen setup, settings, consent update,
     * layout and buttons, theme preferences, and the restored sign-in flag.
     */
    public final void initialize(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ScreenSetup.apply(this, false);

        settings = Settings.getInstance(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Application app = getApplication();
        // Falls back to DefaultGameApplication when the application is not a GameApplication, so
        // gameApplication is never null after this.
        if (app instanceof GameApplication) {
            gameApplication = (GameApplication) app;
        }
        else {
            gameApplication = new DefaultGameApplication();
        }

        SharedPreferences prefs = getSharedPreferences(
                PreferenceNames.getDefaultName(this), MODE_PRIVATE);
        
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
        ConsentRequest consentParameters = new ConsentRequest();
        
        ConsentState consentState =
                (ConsentState) ((LazyProvider) ConsentComponents.from(this).consentInformation).get();
        ConsentCallback onConsentUpdated = new ConsentCallback(this, 2);
        ConsentErrorListener onConsentFailed = new ConsentErrorListener(3);
        // The update flag is set under the state's lock before the update task is queued.
        synchronized (consentState.lock) {
            consentState.updateRequested = true;
        }
        consentState.requestParameters = consentParameters;
        ConsentComponents components = consentState.components;
        // The consent update runs on the consent executor, so onCreate does not wait for it.
        we consentUpdate = new we(components, this, consentParameters, onConsentUpdated,
                onConsentFailed);
        ((ConsentExecutor) components.executor).execute(consentUpdate);
        
        // Every findViewById below and in later callbacks depends on this layout.
        setContentView(R.layout.activity_menu);
        
        findViewById(R.id.play_button).setOnClickListener(new MenuButtonListener(this, 0));
        findViewById(R.id.continue_button).setOnClickListener(new MenuButtonListener(this, 1));
        findViewById(R.id.settings_button).setOnClickListener(new MenuButtonListener(this, 2));
        findViewById(R.id.credits_button).setOnClickListener(new MenuButtonListener(this, 3));

        ThemePreferences preferences = new ThemePreferences();
        preferences.load(this);
        themePreferences = preferences;

		// Defaults to false and is restored only from a saved state.
		manualGoogleSignInPerformed = false;
		
		if (savedInstanceState != null) {
	        manualGoogleSignInPerformed = savedInstanceState.getBoolean(EXTRA_MANUAL_GOOGLE_SIGN_IN, false);
	    }
	}

    /**
     * Calls super.onResume itself, reloads the theme preferences and animates two views. The first
     * view may be absent, but the second is used without a check.
     */
    public final void playEntryAnimations() {
        super.onResume();
        
        themePreferences.load(this);
        
        View firstButton = findViewById(2131296398);
        if (firstButton != null) {
            firstButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_top));
        }

        View thirdButton = findViewById(2131296442);
        thirdButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_bottom));
    }
}
