package app.store;

import android.app.Application;

import java.io.File;
import java.io.IOException;

public class TempFileWriter
{
   private Application application;

   public TempFileWriter(Application app)
   {
      this.application = app;
   }

   public void replaceFileAtomically(String dbCode, byte[] entries) throws IOException
   {
      final File f = application.getFileStreamPath(dbCode + ".tmp");
      final File old = application.getFileStreamPath(dbCode);
      final File backup = application.getFileStreamPath(dbCode + ".bak");
      boolean moved = false;
      // Only a non-empty temp file replaces the target. An empty one keeps the old file and just
      // refreshes its timestamp.
      if (f.length() > 0)
      {
         backup.delete();
         if (old.exists())
         {
            // The old file is moved aside first because File.renameTo may fail when the destination
            // exists. It is put back if the temp file cannot be moved.
            old.renameTo(backup);
            old.delete();
         }
         moved = f.renameTo(new File(f.getAbsolutePath().replace(".tmp", "")));
         if (moved)
         {
            backup.delete();
         }
         else
         {
            backup.renameTo(old);
         }
      }
      else
      {
         if (old.exists())
         {
            old.setLastModified(System.currentTimeMillis());
         }
      }
      if (!moved)
      {
         // A temp file that was not moved is removed.
         f.delete();
      }
      f.setLastModified(System.currentTimeMillis());
   }
}
