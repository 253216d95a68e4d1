/*
 * Robolectric tests of the 360 player. They cover the screen-size dialog, tap and VR toggles, the
 * more-options popup (screenshot, timer, divider) and what is saved on leaving. Setup creates a
 * real Movies folder with a.srt beside a.mp4, registers a.mp4 and b.mp4, and opens a.mp4 in 360
 * mode through TestApp. The player's private vrController is read by reflection so the tests can
 * assert on the values it reports after each UI action.
 */
package com.vr.thredivplayer.Activities;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.a.a.k;
import com.vr.thredivplayer.DeviceMediaStore;
import com.vr.thredivplayer.PlayerTools.PlayerPreferences;
import com.vr.thredivplayer.R;
import com.vr.thredivplayer.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Video3DActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    ActivityController<Video3DActivity> controller;
    Video3DActivity player;
    k library;

    @Before
    public void playIn360() throws Exception {
        // A real temporary folder, so a.srt exists on disk next to a.mp4, while b.mp4 has no
        // subtitle file.
        File movies = storage.newFolder("Movies");
        new File(movies, "a.srt").createNewFile();
        DeviceMediaStore.install();
        DeviceMediaStore.addVideo(1, new File(movies, "a.mp4").getPath(), 60000, 1024);
        DeviceMediaStore.addVideo(2, new File(movies, "b.mp4").getPath(), 60000, 1024);
        // Folder index 0 is Movies, the only folder, and video index 0 is a.mp4.
        controller = TestApp.play(TestApp.openFolder(TestApp.launch().get(), 0), 0, R.id.mode_360, Video3DActivity.class);
        player = controller.get();
        Field field = Video3DActivity.class.getDeclaredField("vrController");
        field.setAccessible(true);
        library = (k) field.get(player);
    }

    private int background(View view) {
        // Works only for views whose background is a ColorDrawable; any other background fails the
        // cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void screenSizeDialogSetsAndMarksProjectionAndInteraction() {
        // The color the dialog uses to mark selected options.
        int marked = player.getResources().getColor(R.color.colorPrimary);
        player.findViewById(R.id.screenSize).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        dialog.findViewById(R.id.sphere).performClick();
        assertEquals(201, library.getProjectionMode());
        assertEquals(3, library.getInteractiveMode());
        assertTrue(library.b());
        // One choice marks both the projection button and the interaction button it selects.
        assertEquals(marked, background(dialog.findViewById(R.id.sphere)));
        assertEquals(marked, background(dialog.findViewById(R.id.motion_and_touch)));

        dialog.findViewById(R.id.touch).performClick();
        assertEquals(2, library.getInteractiveMode());
        assertEquals(marked, background(dialog.findViewById(R.id.touch)));
        // Choosing touch moves the mark from motion-and-touch to touch.
        assertTrue(background(dialog.findViewById(R.id.motion_and_touch)) != marked);
    }

    @Test
    public void tapShowsTheControlsAndVrButtonTogglesGlassMode() {
        View surface = player.findViewById(R.id.surfaceView);
        // Two taps: the first shows the toolbar and the second hides it again.
        for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
            long time = SystemClock.uptimeMillis();
            surface.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // The up comes 50 ms after the down at the same point, so the pair counts as a tap.
            surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(visibility, player.findViewById(R.id.toolbar).getVisibility());
        }

        assertEquals(102, library.getDisplayMode());
        // Each click switches the display mode, and a second click switches it back.
        player.findViewById(R.id.vr_mode).performClick();
        assertEquals(101, library.getDisplayMode());
        player.findViewById(R.id.vr_mode).performClick();
        assertEquals(102, library.getDisplayMode());
    }

    private void moreOption(int id) {
        player.findViewById(R.id.moreOptions).performClick();
        // Clicks an item inside the popup that the more-options button just opened.
        shadowOf(player.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void screenshotWithoutAFrameSavesNothing() {
        moreOption(R.id.screenshot);
        assertEquals("Screenshot Not Saved", ShadowToast.getTextOfLatestToast());
        // With no frame available for the video, no image row is written.
        assertTrue(DeviceMediaStore.images.isEmpty());
    }

    @Test
    public void leavingStopsTheTimer() {
        moreOption(R.id.timerPopup);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.timerEditText)).setText("10");
        // Starts a 10 second timer.
        dialog.findViewById(R.id.okay).performClick();
        player.onBackPressed();
        // Advances past the timer's 10 seconds after leaving, and the activity must still be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(player.isFinishing());
    }

    @Test
    public void dividerShowsAndHides() {
        player.findViewById(R.id.moreOptions).performClick();
        PopupWindow popup = shadowOf(player.getApplication()).getLatestPopupWindow();
        TextView divider = (TextView) popup.getContentView().findViewById(R.id.show_divider);
        assertEquals("Show Divider", divider.getText().toString());
        divider.performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.middle_view).getVisibility());
        assertEquals("Hide Divider", divider.getText().toString());
        divider.performClick();
        assertEquals(View.GONE, player.findViewById(R.id.middle_view).getVisibility());
    }

    @Test
    public void leavingAfterNextSavesNoSubtitleOfTheVideoBefore() {
        // Turns subtitles on for a.mp4, which has a.srt.
        player.findViewById(R.id.subtitle).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.subtitleText1).getVisibility());
        player.findViewById(R.id.nextVideo).performClick();
        // Pausing writes the preferences.
        controller.pause();
        PlayerPreferences prefs = new PlayerPreferences(player);
        prefs.loadPrefs();
        assertEquals("b.mp4", prefs.getVideoName());
        // b.mp4 has no subtitle file, so a.mp4's subtitle path must not carry over to it.
        assertEquals("", prefs.getLastSubPath());
    }
}
