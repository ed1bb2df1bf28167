/*
 * Builds the main menu and ties it to sign-in and saved-game progress. On first launch, while
 * "pref_license_accepted" is false, a terms dialog with clickable links is shown over the menu.
 * The menu buttons open the classic or puzzle episode selector, start sign-in or sign out. Sign-in
 * results switch between the sign-in and sign-out bars, and hide both where SignInChecker reports
 * sign-in unavailable. A button-started sign-in also saves a snapshot with a per-episode progress
 * summary, and the flag marking it survives recreation through the instance state.
 */
package app.game.ads;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.games.SnapshotsClient;
import app.base.BaseActivity;
import app.base.SignOutCallback;
import app.common.SignInChecker;
import app.game.GameSettings;
import app.levelselect.EpisodeData;
import app.levelselect.LevelCounts;
import app.levelselect.LevelScoreStore;
import app.preference.LicenseAcceptListener;
import app.preference.LicenseCancelListener;
import app.preference.LicenseRefuseListener;
import app.sprite.EpisodeRegistry;
import game.view.SnapshotDisplay;

import com.garvorix.shooter.R;
import com.garvorix.shooter.activities.ShooterPreferenceActivity;
import com.garvorix.shooter.gui.EpisodeSelectorActivity;
import com.garvorix.shooter.gui.PuzzleEpisodeSelectorActivity;

import java.util.Locale;

public abstract class MenuSignInActivity extends BaseActivity
{
    public GameSettings gameSettings;

    public boolean mManualGoogleSignInPerformed;


    @Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean licenseAccepted = prefs.getBoolean("pref_license_accepted", false);
        if (!licenseAccepted) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Converts 10 dp to pixels using the 160 dpi baseline, truncated to an int; for
            // example, 480 dpi gives 10 * 3 = 30 px.
            int dp10 = (int) (10f * (((float) dm.densityDpi) / 160f));
            TextView textView = new TextView(this);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(dp10, dp10, dp10, dp10);
            textView.setText(R.string.dialog_accept_terms_of_services);
            try {
                // A failure here is only printed, so the dialog still shows, just without
                // clickable links.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(textView);
            builder.setTitle(R.string.license_title);
            // Back and outside touches do not dismiss the dialog, so the user must pick one of the
            // two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.license_accept, new LicenseAcceptListener(prefs, null));
            builder.setNegativeButton(R.string.license_refuse, new LicenseRefuseListener(this));
            builder.setOnCancelListener(new LicenseCancelListener(this));
            builder.show();
        }

        // The menu is set up whether or not the dialog is showing, so the dialog sits on top of a
        // working menu.
        setContentView(R.layout.menu_activity_layout);

        findViewById(R.id.textViewPlay).setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		Intent intent = new Intent(MenuSignInActivity.this, EpisodeSelectorActivity.class);
        		startActivity(intent);
            }
        });

        findViewById(R.id.textViewPlayPuzzle).setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		Intent intent = new Intent(MenuSignInActivity.this, PuzzleEpisodeSelectorActivity.class);
        		startActivity(intent);
            }
        });

        findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before sign-in starts so that onSignInSucceeded can tell a button-started
                // sign-in from an automatic one.
                mManualGoogleSignInPerformed = true;
                // start the sign-in flow
                startSignIn();
            }
        });

        findViewById(R.id.button_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sign out.
                Log.d(BaseActivity.TAG, "signOut()");
                // The bars are switched at once, without waiting for sign-out to complete; the
                // completion is handled by SignOutCallback.
                signInClient.signOut().addOnCompleteListener(MenuSignInActivity.this, new SignOutCallback(MenuSignInActivity.this));
                // show sign-in button, hide the sign-out button
                showSignInBar();
            }
        });
        
        gameSettings = new GameSettings(this);
        // Starts false and is then restored from the same key that onSaveInstanceState writes, so
        // a sign-in begun before recreation still saves a snapshot.
        mManualGoogleSignInPerformed = false;
        if (savedInstanceState != null) {
        	mManualGoogleSignInPerformed = savedInstanceState.getBoolean("mManualGoogleSignInPerformed", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_settings:
            	startActivity(new Intent(this, ShooterPreferenceActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// gameSettings is created in onCreate, which runs before the first onResume, and it is
		// attached again on every resume.
		gameSettings.attach(this);

		final View header = findViewById(R.id.imageViewMenuHeader);
		// The header view is optional in the layout, so its animation only runs when it exists.
		if (header != null) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.main_menu_header_animation);
			header.startAnimation(animation);
		}

		// Load the animation.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.main_menu_animation);
		// Apply the animation to the menu.
		findViewById(R.id.linearLayoutMenu).startAnimation(animation);
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
	}

    /**
     * Shows the "sign in" bar and hides the "sign out" bar; hides both if
     * {@link SignInChecker#isSignInUnavailable} says so.
     */
    public final void showSignInBar() {
        // In an instant app, where sign-in is unavailable, both bars end up hidden.
        findViewById(R.id.sign_in_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_out_bar).setVisibility(View.GONE);
        // Runs after the defaults are set so that an unavailable sign-in overrides both bars to
        // hidden.
        if (SignInChecker.isSignInUnavailable(this)) {
            findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
            findViewById(R.id.sign_out_bar).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSignInSucceeded() {
		// Same bar rule as showSignInBar: where sign-in is unavailable, neither bar is visible.
		findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
        findViewById(R.id.sign_out_bar).setVisibility(View.VISIBLE);

		if (SignInChecker.isSignInUnavailable(this)) {
			findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
			findViewById(R.id.sign_out_bar).setVisibility(View.GONE);
		}
		
		// Only a button-started sign-in writes a snapshot; every success, manual or not, still
		// refreshes the display below.
		if (mManualGoogleSignInPerformed) {
			SnapshotsClient snapshotsClient = getSnapshotsClient();
			
			// get the episode data for the titles
			SparseArray<EpisodeData> episodes = new SparseArray<EpisodeData>();
			// Only classic episodes are indexed, so puzzle progress (id 200) finds no entry and is
			// left out of the summary.
			for (EpisodeData episode : EpisodeRegistry.classicEpisodes) {
				episodes.put(episode.episodeId, episode);
			}

			if (snapshotsClient == null) {
				Log.d(SnapshotDisplay.TAG, "NULL snapshots client, not connected");
			}
			else {
				LevelScoreStore scoreStore = null;
				try {
					scoreStore = new LevelScoreStore(this);
					// overview of the stored progress per episode, e.g. "Title (x/y), ..."
					StringBuilder overview = new StringBuilder();
					SparseArray<LevelCounts> counts = scoreStore.getEpisodeCounts();
					for (int i = 0; i < counts.size(); i++) {
						// A separator goes in only when text already exists and this entry has a
						// known episode, so skipped entries leave no stray commas. For example,
						// episode 100 with 12 of 30 levels done gives "Title (12/30)".
						if (overview.length() > 0 && episodes.get(counts.valueAt(i).episodeId) != null) {
							overview.append(", ");
						}
						LevelCounts levelCounts = counts.valueAt(i);
						EpisodeData episode = episodes.get(levelCounts.episodeId);
						if (episode != null) {
							overview.append(getString(episode.nameResId));
							overview.append(String.format(Locale.getDefault(), " (%d/%d)", levelCounts.completedLevels, episode.levelCount));
						}
					}
					SnapshotDisplay.saveSnapshot(this, snapshotsClient, 0, false, scoreStore, overview.toString());
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				finally {
					if (scoreStore != null) {
						scoreStore.close();
					}
				}
			}
			// Cleared even when there is no snapshots client, so a later automatic sign-in does
			// not save.
			mManualGoogleSignInPerformed = false;
		}

        SnapshotDisplay.refresh(this, getSnapshotsClient(), false);
    }

    @Override
    public void onSignInFailed() {
        // Sign-in failed, so show sign-in button on main menu
        showSignInBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putBoolean("mManualGoogleSignInPerformed", mManualGoogleSignInPerformed);
    }
}
