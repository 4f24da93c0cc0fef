/*
 * Stand-in for the device's media store, which Robolectric lacks: a provider for authority
 * "media". Insert by RELATIVE_PATH and DISPLAY_NAME creates the row and the real file under
 * external storage; query answers "column=?" selections; update stores the row's flags; delete
 * removes rows with their files; getType and openFile serve the row's file. The start and the
 * tests register it as a device has it.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE,
            MediaStore.Audio.AudioColumns.IS_MUSIC, MediaStore.Audio.AudioColumns.IS_RINGTONE,
            MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM};

    /**
     * Every uri shares this one list, unlike Android's MediaStore, which keeps audio, images and
     * other collections apart; the uri's path only matters for a trailing id.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File file;
        if (relative != null) {
            relative = relative.endsWith("/") ? relative : relative + "/";
            file = new File(Environment.getExternalStoragePublicDirectory(relative),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        } else {
            file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        }
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        long id = rows.size() + 1;
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relative);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // The projection and sortOrder are ignored here: every column of COLUMNS comes back in
        // insertion order, whereas Android's provider returns only the projected columns, sorted
        // as asked.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : matching(uri, selection, selectionArgs)) {
            Object[] values = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) values[i] = row.get(COLUMNS[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> found = matching(uri, selection, selectionArgs);
        for (ContentValues row : found) row.putAll(values);
        return found.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = matching(uri, selection, selectionArgs);
        rows.removeAll(found);
        for (ContentValues row : found) new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return found.size();
    }

    @Override
    public synchronized String getType(Uri uri) {
        List<ContentValues> found = matching(uri, null, null);
        return found.size() == 1 ? found.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found;
        synchronized (this) {
            found = matching(uri, null, null);
        }
        if (found.size() != 1) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(found.get(0).getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    /** Rows of the uri's id, if it ends in one, that also meet a "column=?" selection. */
    private List<ContentValues> matching(Uri uri, String selection, String[] selectionArgs) {
        String last = uri.getLastPathSegment();
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            if (last != null && last.matches("\\d+") && !last.equals(row.getAsString(MediaStore.MediaColumns._ID))) {
                continue;
            }
            // Only a single "column=?" selection with one argument is understood, unlike Android's
            // provider, which takes a full SQL where clause.
            if (selection != null && !selection.isEmpty()
                    && !selectionArgs[0].equals(row.getAsString(selection.replace("=?", "").trim()))) {
                continue;
            }
            found.add(row);
        }
        return found;
    }
}
