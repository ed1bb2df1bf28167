/*
 * Unpacks a zip archive, delivered as a ParcelFileDescriptor when a Task succeeds, into the app's
 * data directory. Each file entry is written there and parent folders are created as needed. Any
 * I/O error aborts the extraction as a RuntimeException after the archive stream is closed.
 */
package app.util;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor implements com.google.android.gms.tasks.OnSuccessListener<ParcelFileDescriptor>
{
  private final Context context;

  public ZipExtractor(Context ctx)
  {
    context = ctx;
  }

  // OnSuccessListener implementation
  @Override
  public void onSuccess(ParcelFileDescriptor data)
  {
    // AutoCloseInputStream closes the descriptor when zis is closed.
    ZipInputStream zis = new ZipInputStream(new ParcelFileDescriptor.AutoCloseInputStream(data));
    try
    {
      // Entries are extracted into the app's data directory (the parent of the files directory).
      File extRoot = context.getFilesDir().getParentFile();
      // The trailing separator stops a sibling folder whose name merely begins with the root's
      // name from passing the prefix check.
      String rootPath = extRoot.getCanonicalPath() + File.separator;
      while (true)
      {
        ZipEntry entry = zis.getNextEntry();
        if (entry == null)
        {
          break;
        }
        if (entry.isDirectory())
        {
          // Directory entries are skipped, because folders are created from each file's parent
          // below.
          continue;
        }
        File file = new File(extRoot, entry.getName());
        // Skip entries whose path would leave the extraction root.
        if (!file.getCanonicalPath().startsWith(rootPath))
        {
          continue;
        }
        File parent = file.getParentFile();
        if (!parent.exists())
        {
          if (!parent.mkdirs())
          {
            throw new RuntimeException(new RuntimeException("Failed to create parent folder"));
          }
        }
        byte[] buf = new byte[4096];
        FileOutputStream fos = null;
        try
        {
          // An existing file at this path is truncated and overwritten.
          fos = new FileOutputStream(file.getPath());
          int len;
          // read returns -1 at the end of the current entry, so each copy stops at its own entry
          // boundary.
          while ((len = zis.read(buf, 0, buf.length)) > 0)
          {
            fos.write(buf, 0, len);
          }
        }
        catch (Exception e)
        {
          throw new RuntimeException(e);
        }
        finally
        {
          if (fos != null)
          {
            try
            {
              fos.close();
            }
            catch (IOException ignore) {}
          }
        }
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      try
      {
        zis.close();
      }
      catch (IOException ignore) {}
    }
  }
}
