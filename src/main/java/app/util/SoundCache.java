package app.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.SparseArray;

public class SoundCache
{
  public SparseArray<MediaPlayer> players = new SparseArray<>();

  public SoundCache()
  {

  }

  public int preload(Context context, int soundId)
  {
    // One player per sound id; repeat calls reuse it and always return the given id.
    MediaPlayer player = players.get(soundId, null);

    if (player == null)
    {
      player = MediaPlayer.create(context, soundId);
      // create gives null for a sound it cannot play; such a sound stays silent
      if (player != null)
      players.append(soundId, player);
    }
    return soundId;
  }
}
