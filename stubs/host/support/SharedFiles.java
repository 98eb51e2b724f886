// Stand-in for another app that shares files with this one, through its content provider.
package support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app that shares files: content://shared.files/<name> serves a small text file, and the
 * size it reports is the number in the name's "-<bytes>" suffix when it has one.
 */
public final class SharedFiles extends ContentProvider {

    public static Uri uri(String name) {
        return Uri.parse("content://shared.files/" + name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String name = uri.getLastPathSegment();
        // The reported size comes from the name, e.g. 3000000 for "photo-3000000.txt", while
        // openFile always serves the five bytes of "hello", so a reported size need not match the
        // bytes read.
        long size = name.contains("-") ? Long.parseLong(name.substring(name.lastIndexOf('-') + 1, name.lastIndexOf('.'))) : 5;
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{name, size});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            File file = File.createTempFile("shared", ".txt");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("hello".getBytes());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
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
