/*
 * Reads per-level overrides from remote config and falls back to the value passed in.
 */
package app.game.common;

import app.core.RemoteConfig;

/**
 * Remote-config overrides of a level's numbers: slot 1 the move limit, slots 2 and 3 the moves
 * for two and three stars. The key of a slot holds space-separated values, the n-th for level n
 * (0 based); a missing, empty or zero entry keeps the level's own value.
 */
public final class LevelTuning {
    private LevelTuning() {
    }

    public static int adjust(RemoteConfig remoteConfig, String[] keys, int value, int slot, int level) {
        // Slots are 1 based: slot 1 reads keys[0], slot 3 reads keys[2]. A null key means that
        // slot has no override.
        String key = keys[slot - 1];
        if (key == null) {
            return value;
        }
        // Example: "  0 25  30 " is trimmed and split on runs of spaces into ["0","25","30"];
        // level 1 gets 25, level 0 keeps its value since 0 is not above zero, level 3 is past the
        // end. An empty string splits into [""], which is skipped as empty.
        String[] values = remoteConfig.getString(key).trim().split(" +");
        if (level < values.length && !values[level].isEmpty()) {
            // An entry that is not an integer throws NumberFormatException out of adjust.
            int override = Integer.parseInt(values[level]);
            if (override > 0) {
                return override;
            }
        }
        return value;
    }
}
