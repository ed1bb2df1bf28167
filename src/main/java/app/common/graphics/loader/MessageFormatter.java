/*
 * Creates sprite holders for asset images and records each one in a caller-owned list.
 */
package app.common.graphics.loader;

import app.util3.LevelSprite;

import java.util.ArrayList;

public class MessageFormatter {
    /**
     * Creates the holder for an asset image and adds it to registry, where the loop finds every
     * sprite it has to release. The bitmap is read later, at the size given to load.
     */
    public static LevelSprite loadSprite(String assetPath, ArrayList<LevelSprite> registry) {
        LevelSprite sprite = new LevelSprite(assetPath);
        // Registering at creation means every sprite made here is in the list that is later walked
        // to release them.
        registry.add(sprite);
        return sprite;
    }
}
