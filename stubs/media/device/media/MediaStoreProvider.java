// Stand-in for the phone's media store (a device's content provider, authority "media"): it indexes
// the files it is asked to scan and answers their content uris with the file path (_data).
package device.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public final class MediaStoreProvider extends ContentProvider {
    private final List<String> files = new ArrayList<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** "scan_file": the file named by arg is indexed; its content uri is answered as Intent.EXTRA_STREAM. */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) return null;
        int id = files.indexOf(arg);
        if (id < 0) {
            files.add(arg);
            id = files.size() - 1;
        }
        Bundle out = new Bundle();
        out.putParcelable(android.content.Intent.EXTRA_STREAM,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id + 1)).build());
        return out;
    }

    private synchronized String path(Uri uri) throws FileNotFoundException {
        int id = Integer.parseInt(uri.getLastPathSegment()) - 1;
        if (id < 0 || id >= files.size()) throw new FileNotFoundException(uri.toString());
        return files.get(id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        try {
            c.addRow(new Object[] {path(uri)});
        } catch (FileNotFoundException | NumberFormatException e) {
            // no such item: an empty answer
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
