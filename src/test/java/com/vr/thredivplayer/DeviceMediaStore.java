/*
 * Serves a fake media content provider for tests. addVideo records a row in a static list and
 * registers matching media info with the shadowed MediaPlayer; query turns those rows into a
 * cursor; insert keeps the values it receives. The lists are static and shared by every instance,
 * so install must run first in each test to empty them and register the provider under the media
 * authority.
 */
package com.vr.thredivplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
The test's stand-in for the device's MediaStore (the "media" authority): it answers for the videos
a test adds, which the shadowed MediaPlayer can then play, and keeps the images the app inserts.
 */
public class DeviceMediaStore extends ContentProvider {
    /**
     * The column order matches the element order of each video array, so an index here is also an
     * index into a row.
     */
    static final List<String> COLUMNS = Arrays.asList(Media._ID, Media.DISPLAY_NAME, Media.DATA,
            Media.BUCKET_DISPLAY_NAME, Media.BUCKET_ID, Media.DURATION, Media.RESOLUTION, Media.DATE_MODIFIED, Media.SIZE);
    static final List<Object[]> videos = new ArrayList<>();
    public static final List<ContentValues> images = new ArrayList<>();

    public static void install() {
        // Clearing before registering keeps rows from an earlier test out of this one.
        videos.clear();
        images.clear();
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
    }

    public static Uri addVideo(long id, String path, long duration, long size) {
        File file = new File(path);
        // The folder is the parent directory's name, e.g. Movies for /sdcard/Movies/a.mp4, and its
        // hash code becomes the bucket id; a path with no parent directory throws
        // NullPointerException here.
        String folder = file.getParentFile().getName();
        videos.add(new Object[]{id, file.getName(), path, folder, folder.hashCode(), duration, "1280x720", 1500000000L, size});
        // Duration is narrowed to int milliseconds and registered for this path, so the shadowed
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        // The returned uri ends in the id, which query later matches for single-item lookups.
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS.toArray(new String[0]) : projection);
        // Any uri other than the collection uri is treated as a single-item uri whose last segment
        // is the id.
        boolean oneVideo = !uri.equals(Media.EXTERNAL_CONTENT_URI);
        for (Object[] video : videos) {
            if (oneVideo && ContentUris.parseId(uri) != (Long) video[0]) continue;
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                // Each requested column is mapped by name to its position in COLUMNS; unknown
                // names get null instead of failing.
                int column = COLUMNS.indexOf(cursor.getColumnName(i));
                row[i] = column < 0 ? null : video[column];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        images.add(values);
        // The returned id is the new list size, so the first insert gets 1 and the second gets 2.
        return ContentUris.withAppendedId(uri, images.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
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
