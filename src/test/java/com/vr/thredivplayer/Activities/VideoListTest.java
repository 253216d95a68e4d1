/*
 * Fills the app's video database with three rows in two folders, opens the video list for one
 * folder, and checks that only that folder's rows appear with formatted duration and size. It then
 * checks that choosing the size menu item reorders them. The rows are written straight into the
 * helper's video table.
 */
package com.vr.thredivplayer.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.vr.thredivplayer.Database.VideoDatabaseHelper;
import com.vr.thredivplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.vr.thredivplayer.TestApp.column;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * Builds one row from the arguments: the path is derived as /sdcard/<folder>/<name>, and
     * folder_id and video_id are the strings' hash codes, so videos in the same folder share a
     * folder_id. Resolution and date are fixed.
     */
    static void addVideo(VideoDatabaseHelper database, String name, String folder, long length, long size) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("path", "/sdcard/" + folder + "/" + name);
        row.put("folder", folder);
        row.put("folder_id", folder.hashCode());
        row.put("video_id", name.hashCode());
        row.put("length", length);
        row.put("resolution", "1280x720");
        row.put("date", 0L);
        row.put("size", size);
        database.insertRow(database.VIDEO_TABLE, row);
    }

    @Test
    public void listsOneFolderAndSortsItBySize() {
        Context context = RuntimeEnvironment.getApplication();
        VideoDatabaseHelper database = new VideoDatabaseHelper(context).open();
        // Two rows go in Movies and one in Camera, so the folder extra must filter the Camera row
        // out.
        addVideo(database, "a.mp4", "Movies", 90000, 2048);
        addVideo(database, "b.mp4", "Movies", 30000, 1024);
        addVideo(database, "c.mp4", "Camera", 5000, 512);

        Intent intent = new Intent(context, VideoList_Activity.class).putExtra("folder", "Movies");
        VideoList_Activity activity = Robolectric.buildActivity(VideoList_Activity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.video_list);

        // Expected before any sort is a then b; 90000 ms reads 01:30 sec, and 2048 bytes reads 2.0
        // KB with the trailing space the assertion includes.
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), column(list, R.id.video_name));
        assertEquals(Arrays.asList("01:30 sec", "00:30 sec"), column(list, R.id.duration));
        assertEquals(Arrays.asList("2.0 KB ", "1.0 KB "), column(list, R.id.size));

        // After the size item the order must be b then a, smallest first; the list view is looked
        // up again before it is read.
        shadowOf(activity).clickMenuItem(R.id.size);
        list = (RecyclerView) activity.findViewById(R.id.video_list);
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), column(list, R.id.video_name));
    }
}
