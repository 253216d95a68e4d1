package com.vr.thredivplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vr.thredivplayer.Activities.MainActivity;
import com.vr.thredivplayer.Activities.VideoList_Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/*
Walks the app the way a user does: the launcher scans the device's MediaStore (DeviceMediaStore),
and each screen is opened with the intent that the screen before it sent.
 */
public class TestApp {

    public static ActivityController<MainActivity> launch() {
        // The permission is granted before setup(), since the activity is created during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    // opens the screen that the activity started last, with the intent it sent
    public static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> expected) {
        // Each call takes one started intent off the queue. When nothing was started this returns
        // null and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    public static List<String> column(RecyclerView list, int viewId) {
        // Idling lays out pending adapter changes first. Only the attached child rows are read,
        // not every adapter item.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    public static RecyclerView list(Activity activity, int listId) {
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) activity.findViewById(listId);
    }

    public static VideoList_Activity openFolder(MainActivity main, int index) {
        // index is the on-screen child position, so the folder order decides which folder opens.
        list(main, R.id.folder_list).getChildAt(index).findViewById(R.id.folder_ll).performClick();
        return openStarted(main, VideoList_Activity.class).get();
    }

    // taps a row of a video list and one of the play-mode dialog's choices, and opens the player it starts
    public static <T extends Activity> ActivityController<T> play(Activity videos, int row, int modeId, Class<T> player) {
        list(videos, R.id.video_list).getChildAt(row).findViewById(R.id.video_ll).performClick();
        // The latest dialog is expected to be the play-mode chooser opened by the tap.
        ShadowDialog.getLatestDialog().findViewById(modeId).performClick();
        return openStarted(videos, player);
    }
}
