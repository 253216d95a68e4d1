/*
 * Robolectric tests of the home screen's scan, folder list, selections, menus and resume entry.
 * Each test starts from a device media store holding three videos, two in Movies and one in
 * Camera. Most tests launch MainActivity through TestApp, follow the started activities with
 * openStarted and read list rows with column. The resume tests play or open videos, then pause and
 * resume the home screen so its onResume rereads the saved preferences.
 */
package com.vr.thredivplayer.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vr.thredivplayer.DeviceMediaStore;
import com.vr.thredivplayer.R;
import com.vr.thredivplayer.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static com.vr.thredivplayer.TestApp.column;
import static com.vr.thredivplayer.TestApp.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void fillDeviceMediaStore() {
        // Runs before every test, so each one scans the same three videos: Camera holds c.mp4, and
        // Movies holds a.mp4 and b.mp4.
        DeviceMediaStore.install();
        DeviceMediaStore.addVideo(1, "/sdcard/Movies/b.mp4", 30000, 1024);
        DeviceMediaStore.addVideo(2, "/sdcard/Movies/a.mp4", 90000, 2048);
        DeviceMediaStore.addVideo(3, "/sdcard/Camera/c.mp4", 5000, 512);
    }

    @Test
    public void listsFoldersAndAllVideos() {
        MainActivity main = TestApp.launch().get();
        RecyclerView folders = (RecyclerView) main.findViewById(R.id.folder_list);
        // Folders appear sorted by name with their counts: Camera 1, Movies 2.
        assertEquals(Arrays.asList("Camera", "Movies"), column(folders, R.id.folder_name));
        assertEquals(Arrays.asList("1", "2"), column(folders, R.id.video_num));

        main.findViewById(R.id.all_videos).performClick();
        SelectedVideosActivity all = openStarted(main, SelectedVideosActivity.class).get();
        // The title comes from the entry's text, which MainActivity passes as the name extra.
        assertEquals("All Videos", all.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) all.findViewById(R.id.video_list);
        // All three videos, ordered by name rather than by insertion id (b.mp4 was added first).
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), column(list, R.id.video_name));
    }

    @Test
    public void scansOnceReadingStorageIsAllowed() {
        // Built directly rather than through TestApp.launch. Storage reading has not been granted
        // here, so onCreate asks for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked));
        RecyclerView folders = (RecyclerView) main.findViewById(R.id.folder_list);
        // No scan has run yet, so the list has no rows.
        assertEquals(0, column(folders, R.id.folder_name).size());

        // The grant is delivered by hand with the request code onCreate used, and the scan then
        // fills the list.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("Camera", "Movies"), column(folders, R.id.folder_name));
    }

    @Test
    public void scansIntoTheLibraryOfAnEarlierVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes a version 1 database with a two-column video table at the library's path before
        // the activity opens it. The helper therefore has to bring the file up to the schema the
        // scan writes.
        File file = context.getDatabasePath("VideoPlayer.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase earlier = SQLiteDatabase.openOrCreateDatabase(file, null);
        earlier.execSQL("create table Video_Info(ID INTEGER PRIMARY KEY AUTOINCREMENT, name string not null);");
        earlier.setVersion(1);
        earlier.close();

        // The scan must still produce both folders over the older file.
        MainActivity main = TestApp.launch().get();
        assertEquals(Arrays.asList("Camera", "Movies"), column((RecyclerView) main.findViewById(R.id.folder_list), R.id.folder_name));
    }

    @Test
    public void menuOffersGoProAndAbout() {
        MainActivity main = TestApp.launch().get();
        // Opens the long-video selection, whose screen carries the options menu.
        main.findViewById(R.id.long_videos).performClick();
        SelectedVideosActivity videos = openStarted(main, SelectedVideosActivity.class).get();
        shadowOf(videos).clickMenuItem(R.id.upgrade);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so any work posted by the dialog click runs before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data string must point at this package's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.vr.thredivplayer", store.getDataString());

        shadowOf(videos).clickMenuItem(R.id.about);
        AboutActivity about = openStarted(videos, AboutActivity.class).get();
        // The text is the app name, a newline, "Version" and the package's version name.
        assertEquals("VR Player\nVersion 1.0", ((TextView) about.findViewById(R.id.about_text)).getText().toString());
    }

    @Test
    public void resumesTheLastVideoWhereItWasLeft() {
        ActivityController<MainActivity> mainController = TestApp.launch();
        MainActivity main = mainController.get();
        TextView resume = (TextView) main.findViewById(R.id.resume_video);
        assertEquals(View.GONE, resume.getVisibility());

        // Folder index 1 is Movies, since Camera sorts first, and index 1 inside it is b.mp4.
        // R.id.simple picks the flat player.
        VideoActivity played = TestApp.play(TestApp.openFolder(main, 1), 1, R.id.simple, VideoActivity.class).get();
        // Five seconds of simulated playback, checked to have reached at least 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int leftAt = played.mediaPlayer.getCurrentPosition();
        assertTrue(leftAt >= 4000);
        played.onBackPressed();

        // Pausing and resuming reruns MainActivity.onResume, which reloads the preferences written
        // when the player left.
        mainController.pause().resume();
        assertEquals("Resume: b.mp4", resume.getText().toString());
        resume.performClick();
        VideoActivity resumed = openStarted(main, VideoActivity.class).get();
        assertEquals("b.mp4", resumed.videoName);
        // The resumed player must start within 1000 ms of where the first one stopped.
        assertEquals(leftAt, resumed.mediaPlayer.getCurrentPosition(), 1000);
    }

    @Test
    public void videoFromAnotherAppLeavesNoResumeEntry() {
        ActivityController<MainActivity> mainController = TestApp.launch();
        MainActivity main = mainController.get();
        Intent view = new Intent(Intent.ACTION_VIEW, DeviceMediaStore.addVideo(9, "/sdcard/Download/clip.mp4", 60000, 1024));
        for (Class<? extends Activity> player : Arrays.asList(VideoActivity.class, Video3DActivity.class)) {
            // Both player kinds open the same content uri as if from another app, and each is set
            // up and paused.
            Robolectric.buildActivity(player, view.setClass(main, player)).setup().pause();
        }
        mainController.pause().resume();
        // Neither play is recorded, so the resume entry stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.resume_video).getVisibility());
    }
}
