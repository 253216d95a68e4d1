package com.vr.thredivplayer.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vr.thredivplayer.DeviceMediaStore;
import com.vr.thredivplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static com.vr.thredivplayer.Activities.VideoListTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void fillDeviceMediaStore() {
        DeviceMediaStore.install();
        DeviceMediaStore.addVideo(1, "/sdcard/Movies/b.mp4", 30000, 1024);
        DeviceMediaStore.addVideo(2, "/sdcard/Movies/a.mp4", 90000, 2048);
        DeviceMediaStore.addVideo(3, "/sdcard/Camera/c.mp4", 5000, 512);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // opens the screen that the activity started last, with the intent it sent
    static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    @Test
    public void listsFoldersAndAllVideos() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView folders = (RecyclerView) main.findViewById(R.id.folder_list);
        assertEquals(Arrays.asList("Camera", "Movies"), column(folders, R.id.folder_name));
        assertEquals(Arrays.asList("1", "2"), column(folders, R.id.video_num));

        main.findViewById(R.id.all_videos).performClick();
        SelectedVideosActivity all = openStarted(main, SelectedVideosActivity.class).get();
        assertEquals("All Videos", all.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) all.findViewById(R.id.video_list);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), column(list, R.id.video_name));
    }

    @Test
    public void resumesTheLastVideoWhereItWasLeft() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        TextView resume = (TextView) main.findViewById(R.id.resume_video);
        assertEquals(android.view.View.GONE, resume.getVisibility());

        ((RecyclerView) main.findViewById(R.id.folder_list)).getChildAt(1).findViewById(R.id.folder_ll).performClick();
        VideoList_Activity folder = openStarted(main, VideoList_Activity.class).get();
        RecyclerView list = (RecyclerView) folder.findViewById(R.id.video_list);
        column(list, R.id.video_name);
        list.getChildAt(1).findViewById(R.id.video_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.simple).performClick();
        ActivityController<VideoActivity> played = openStarted(folder, VideoActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int leftAt = played.get().mediaPlayer.getCurrentPosition();
        assertTrue(leftAt >= 4000);
        played.get().onBackPressed();

        mainController.pause().resume();
        assertEquals("Resume: b.mp4", resume.getText().toString());
        resume.performClick();
        VideoActivity resumed = openStarted(main, VideoActivity.class).get();
        assertEquals("b.mp4", resumed.videoName);
        assertEquals(leftAt, resumed.mediaPlayer.getCurrentPosition(), 1000);
    }
}
