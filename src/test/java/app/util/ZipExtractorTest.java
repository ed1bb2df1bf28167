/*
 * Writes a zip into the cache folder with one ordinary entry and one whose name climbs out with
 * "../", then passes it to ZipExtractor.onSuccess as a read-only descriptor. The ordinary entry
 * must appear under the data folder, which is the parent of filesDir, with its own content.
 * Nothing may appear beside the data folder.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {

    @Test
    public void instantAppDataIsUnpackedIntoTheDataFolderButNotOutsideIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dataDir = context.getFilesDir().getParentFile();
        File zip = new File(context.getCacheDir(), "data.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"databases/LevelRecords.db", "../escaped.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry holds its own name as content, so reading the file back shows which
                // entry landed there.
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }

        new ZipExtractor(context).onSuccess(ParcelFileDescriptor.open(zip, ParcelFileDescriptor.MODE_READ_ONLY));

        File db = new File(dataDir, "databases/LevelRecords.db");
        assertEquals("databases/LevelRecords.db", new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dataDir.getParentFile(), "escaped.txt").exists());
    }
}
