/*
 * Answers MediaStore requests from memory: insert appends a row to a list, query returns either
 * every row inserted under the same Uri path, that is all images or all videos, or the single row
 * named by a numeric id, and openFile opens the file path kept in the row. Ids are list positions
 * plus one and rows are never removed, so queries return rows in insertion order.
 */
package selector;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore for tests: rows inserted through the ContentResolver under the images
 * and video Uris, answered by kind or by id, and their files opened from the _data column.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Each row holds the id, the insert Uri's path, which tells images from videos, the album, the
     * file path and the duration, in the order of the names in query.
     */
    private final List<Object[]> rows = new ArrayList<>();

    /** A row with its file: the Uri that the store gives it. */
    public static Uri insert(android.content.ContentResolver resolver, boolean isVideo, String album, File file, long durationMs) {
        // Returns the content Uri with the new id appended, so the third insert under images gives
        // .../images/media/3.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, album);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        return resolver.insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 1 and follow the list size, so row(uri) reads index id - 1; an id outside 1
        // to size makes rows.get throw.
        long id = rows.size() + 1;
        rows.add(new Object[]{id, uri.getPath(), values.getAsString(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME),
                values.getAsString(MediaStore.MediaColumns.DATA), values.getAsLong(MediaStore.MediaColumns.DURATION)});
        return ContentUris.withAppendedId(uri, id);
    }

    private Object[] row(Uri uri) {
        return rows.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] names = {MediaStore.MediaColumns._ID, "kind", MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DURATION};
        String[] columns = projection != null ? projection : names;
        MatrixCursor cursor = new MatrixCursor(columns);
        // A numeric last segment selects one row by id; otherwise each row inserted under the same
        // path matches. Selection, its arguments and the sort order are not used.
        boolean one = uri.getLastPathSegment().matches("\\d+");
        for (Object[] row : rows) {
            if (one ? row == row(uri) : row[1].equals(uri.getPath())) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Each projected column is found in the row by its position in names.
                    values[i] = row[java.util.Arrays.asList(names).indexOf(columns[i])];
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opened read-only whatever mode is asked.
        return ParcelFileDescriptor.open(new File((String) row(uri)[3]), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes and updates change nothing and report 0 rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
