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
      boolean moved = false;
      // Only a non-empty temp file replaces the target. An empty one keeps the old file and just
      // refreshes its timestamp.
      if (f.length() > 0)
      {
         if (old.exists())
         {
            // The old file is deleted first because File.renameTo may fail when the destination
            // exists.
            old.delete();
         }
         moved = f.renameTo(new File(f.getAbsolutePath().replace(".tmp", "")));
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
