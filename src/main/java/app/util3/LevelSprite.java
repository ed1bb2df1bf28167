/*
 * Loads one image, either from an asset path or from a drawable resource, and keeps it as a bitmap
 * scaled to the size asked for. Callers pass the view's current size to load on each layout, and
 * call destroy to free the pixels. The constructor used decides the source: assetPath is null
 * exactly when the resource id is the source.
 */
package app.util3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds one image, read from an asset path or a drawable resource, as a bitmap scaled to the size
 * of the last load.
 */
public class LevelSprite {
    public Bitmap bitmap;
    public final String assetPath;
    public final int resourceId;

    public LevelSprite(String assetPath) {
        this.assetPath = assetPath;
        this.resourceId = 0;
    }

    public LevelSprite(int resourceId) {
        this.assetPath = null;
        this.resourceId = resourceId;
    }

    /**
     * Reads the image and scales it to width by height pixels, replacing the previous bitmap. A
     * size of zero or less (the view is not laid out yet) keeps the current bitmap.
     */
    public void load(Context context, int width, int height) {
        // Before layout the size is 0, so the call leaves the sprite as it is and a later call
        // with the real size does the work.
        if (width <= 0 || height <= 0) return;
        // A repeated call at the same size, say 720 by 1280 twice, returns here without decoding
        // the file again.
        if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) return;
        Bitmap source;
        if (assetPath != null) {
            try (InputStream in = context.getAssets().open(assetPath)) {
                source = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // A missing or unreadable asset stops the caller with an unchecked exception
                // rather than leaving the sprite empty.
                throw new RuntimeException("Failed loading asset " + assetPath, e);
            }
        } else {
            source = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // createScaledBitmap can return the source itself when the size already matches, so the
        // source is recycled only when it is a separate copy.
        if (scaled != source) source.recycle();
        // The old bitmap is released only after the new one exists, so a failed decode above
        // leaves the previous image in place.
        destroy();
        bitmap = scaled;
    }

    public void destroy() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
