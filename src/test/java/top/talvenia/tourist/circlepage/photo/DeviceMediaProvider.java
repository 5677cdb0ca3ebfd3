/*
 * A Robolectric content provider that answers the media authority for the photo-picker tests.
 * take() writes a one-colour JPEG under the DCIM folder on external storage and records it.
 * query() on the external images URI then returns one row per recorded image, filling each
 * requested column from that record. install() clears the shared record list, so it goes before
 * take() in a test. Other URIs get an empty cursor, and writes change nothing.
 */
package top.talvenia.tourist.circlepage.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's media provider for the photo picker: the images a test made, in albums, newest
 * first as added; no thumbnails (the picker then shows the images themselves).
 */
public class DeviceMediaProvider extends ContentProvider {

    /**
     * Each entry is {album, id, absolute path, time added in ms}. The list is static so take() and
     * the provider instance Robolectric creates share it; it also outlives a test until install()
     * clears it.
     */
    private static final List<Object[]> IMAGES = new ArrayList<>();

    /** Registers the provider under the media authority with no images yet. */
    public static void install() {
        IMAGES.clear();
        // Created under MediaStore.AUTHORITY, so content-resolver queries the picker makes for
        // media reach this class.
        Robolectric.buildContentProvider(DeviceMediaProvider.class).create(MediaStore.AUTHORITY);
    }

    /**
     * A JPEG of one colour taken into the album (e.g. "Camera"), as the camera app would save it;
     * returns its file.
     */
    public static File take(Context context, String album, String name, int color, int width, int height)
            throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM" + File.separator + album);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The id is the list size before adding, plus 1, so the first image taken gets id 1 and
        // the second gets id 2.
        IMAGES.add(new Object[]{album, IMAGES.size() + 1, file.getAbsolutePath(), System.currentTimeMillis()});
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the external images URI has rows; any other URI gets an empty cursor with the
        // requested columns.
        if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            return new MatrixCursor(projection);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] image : IMAGES) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Columns are matched by name. Any column other than the album, id and path gets
                // the time the image was taken.
                switch (projection[i]) {
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                        row[i] = image[0];
                        break;
                    case MediaStore.Images.ImageColumns._ID:
                        row[i] = image[1];
                        break;
                    case MediaStore.Images.ImageColumns.DATA:
                        row[i] = image[2];
                        break;
                    default:
                        row[i] = image[3];
                        break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as a JPEG image.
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
