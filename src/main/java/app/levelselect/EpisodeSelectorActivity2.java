/*
 * Shows one row per episode with its score and star totals, read from LevelScoreStore, and starts
 * the play activity for the tapped row; subclasses supply the episodes and the play activity
 * class. When getEpisodes() returns exactly one episode, onCreate launches it directly and
 * finishes. onResume rebuilds the whole list on every call, so the totals change after returning
 * from a level. The click handler indexes a new getEpisodes() call by row position, so that method
 * must return the same episodes in the same order on every call.
 */
package app.levelselect;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.compat.SdkVersion;

import com.garvorix.shooter.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The activity which lets the user select an episode and opens the play activity for it.
 */
public abstract class EpisodeSelectorActivity2 extends Activity {
    public static final String TAG = EpisodeSelectorActivity2.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        setContentView(R.layout.episode_selector_activity_layout);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // An empty array, or one with two or more entries, falls through to the list built in
        // onResume.
        EpisodeData[] episodes = getEpisodes();
        
        if (episodes.length == 1) {
            Intent playEpisodeIntent = new Intent(this, getPlayActivityClass());
            // The same extra key is set by the row click handler below, so both launch paths pass
            // the episode id the same way.
            playEpisodeIntent.putExtra("PARAM_EXTRA_EPISODE", episodes[0].episodeId);
            startActivity(playEpisodeIntent);
            finish();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

        EpisodeData[] episodes = getEpisodes();
        
        List<Map<String, ?>> listData;
        NumberFormat numberFormat;
        SparseArray<LevelCounts> episodeSummaries;
        // The store is closed in the finally block, so it is released even if reading the
        // summaries throws.
        LevelScoreStore store = new LevelScoreStore(this);
        try {
            episodeSummaries = store.getEpisodeSummaries();
        } finally {
            store.close();
        }
        listData = new LinkedList<Map<String, ?>>();
        numberFormat = NumberFormat.getIntegerInstance();

        // Use a backslash as separator when digits are written right to left
        boolean isRtl = false;
        String slash = " / ";
        if (SdkVersion.getSdkLevel() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Formatting zero shows which digit characters the locale uses; if the first one is
            // right-to-left or an Arabic number, the separator becomes " \ ", so a score of 12
            // over 20 levels reads "12 \ 20" instead of "12 / 20".
            String text = numberFormat.format(0);
            if (text.length() != 0) {
                switch (Character.getDirectionality(text.charAt(0))) {
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    case Character.DIRECTIONALITY_ARABIC_NUMBER:
                        isRtl = true;
                }
            }
            if (isRtl) {
                slash = " \\ ";
            }
        }

        for (int episodeIndex = 0; episodeIndex < episodes.length; episodeIndex++) {
            Map<String, String> m = new HashMap<String, String>();
            EpisodeData episode = episodes[episodeIndex];
            String caption, title;
            // Episodes with no stored summary get a new LevelCounts for their id, so every episode
            // still gets a row.
            LevelCounts statsPerEpisode = episodeSummaries.get(episode.episodeId);
            if (statsPerEpisode == null) {
                statsPerEpisode = new LevelCounts(episode.episodeId);
            }
            title = getString(episode.nameResId);
            caption = numberFormat.format(statsPerEpisode.score) + slash + numberFormat.format(episode.levelCount);
            m.put("list_complex_title", title);
            m.put("list_complex_caption", caption);
            // The star maximum is three per level, so the total is shown out of levelCount * 3: 20
            // levels and 30 stars gives "30 / 60".
            m.put("list_complex_caption_stars", numberFormat.format(statsPerEpisode.stars) + slash + numberFormat.format(episode.levelCount * 3));
            listData.add(m);
        }
        
        ListView list = (ListView) findViewById(R.id.episodeSelectorList);
        
        // The key array and the view-id array are matched by index, so each map entry lands in the
        // view of the same name in the item layout.
        SimpleAdapter adapter = new SimpleAdapter(this,
              listData,              
              R.layout.episode_selector_item,
              new String[] {"list_complex_title", "list_complex_caption", "list_complex_caption_stars"},
              new int[] {R.id.list_complex_title, R.id.list_complex_caption, R.id.list_complex_caption_stars}
              );
          
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EpisodeData episodeData = getEpisodes()[position];
                Intent playEpisodeIntent = new Intent(EpisodeSelectorActivity2.this, getPlayActivityClass());
                playEpisodeIntent.putExtra("PARAM_EXTRA_EPISODE", episodeData.episodeId);
                startActivity(playEpisodeIntent);
            }
        });
    }

    public abstract EpisodeData[] getEpisodes();

    public abstract Class<?> getPlayActivityClass();
}
