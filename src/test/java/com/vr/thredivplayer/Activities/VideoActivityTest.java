/*
 * Robolectric tests of the flat player's controls and saved state. Setup puts a.mp4 with a.srt and
 * b.mp4 without one in a real temporary Movies folder, registers both in the device media store,
 * and opens a.mp4 through the home screen and folder list. The helpers click a view and drain the
 * main looper, read the resource an ImageView's drawable was made from, and open the more-options
 * popup to reach its items. The tests cover playback and stepping, locking, screen size,
 * subtitles, the timer, screenshots, saving on pause, opening from other apps, brightness,
 * rotation and swipe volume.
 */
package com.vr.thredivplayer.Activities;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vr.thredivplayer.DeviceMediaStore;
import com.vr.thredivplayer.PlayerTools.HeadphoneReceiver;
import com.vr.thredivplayer.PlayerTools.PlayerPreferences;
import com.vr.thredivplayer.R;
import com.vr.thredivplayer.Renderer.DisplayMode;
import com.vr.thredivplayer.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * Paths of a.mp4, which has a.srt beside it, and of b.mp4, which has none.
     */
    String withSubtitle, withoutSubtitle;
    ActivityController<VideoActivity> controller;
    VideoActivity player;

    @Before
    public void playTheFirstVideo() throws Exception {
        File movies = storage.newFolder("Movies");
        withSubtitle = new File(movies, "a.mp4").getPath();
        withoutSubtitle = new File(movies, "b.mp4").getPath();
        new File(movies, "a.srt").createNewFile();
        DeviceMediaStore.install();
        DeviceMediaStore.addVideo(1, withSubtitle, 60000, 1024);
        DeviceMediaStore.addVideo(2, withoutSubtitle, 60000, 1024);
        // Folder 0 is Movies and video 0 is a.mp4, opened in the flat player.
        controller = TestApp.play(TestApp.openFolder(TestApp.launch().get(), 0), 0, R.id.simple, VideoActivity.class);
        player = controller.get();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // Drains posted work so each click's effects are visible before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(int id) {
        // The resource id the icon's drawable was created from, so icon changes can be compared
        // against drawable ids.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View moreOption(int id) {
        click(R.id.moreOptions);
        PopupWindow popup = shadowOf(player.getApplication()).getLatestPopupWindow();
        // Returns the item without clicking it, taken from the latest popup the application shadow
        // recorded.
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void playPauseAndStepThroughTheFolder() {
        // Playback has already started, so the first click pauses it and shows the play icon.
        click(R.id.play);
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_circle, icon(R.id.play));
        click(R.id.play);
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_circle, icon(R.id.play));

        click(R.id.previousVideo);
        // At the first video, previous only shows a toast.
        assertEquals("First Video", ShadowToast.getTextOfLatestToast());
        click(R.id.nextVideo);
        assertEquals("b.mp4", player.videoName);
        // At b.mp4, the last of two videos, next only shows a toast.
        click(R.id.nextVideo);
        assertEquals("Last Video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockHoldsTheControlsUntilTheLockedFrameIsTapped() {
        click(R.id.lockScreen);
        assertTrue(shown(R.id.lockedFrameLayout));
        assertFalse(shown(R.id.videoControlsLayout));
        // While locked, back does not finish the activity.
        player.onBackPressed();
        assertFalse(player.isFinishing());

        click(R.id.lockedFrameLayout);
        assertFalse(shown(R.id.lockedFrameLayout));
        assertTrue(shown(R.id.videoControlsLayout));
        // Once unlocked, back finishes it.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void screenSizeCyclesBetweenStretchAndBestFit() {
        TextView message = (TextView) player.findViewById(R.id.seekBarProgress);
        click(R.id.screenSize);
        assertEquals("STRETCH", message.getText().toString());
        // Stretch sizes the surface to the full screen size.
        assertEquals(player.screenWidth, player.videoSurface.getLayoutParams().width);
        assertEquals(player.screenHeight, player.videoSurface.getLayoutParams().height);
        click(R.id.screenSize);
        assertEquals("BEST FIT", message.getText().toString());
    }

    @Test
    public void subtitleTogglesWithAnSrtAndIsNotFoundWithout() {
        click(R.id.subtitle);
        assertEquals(R.drawable.sub_on, icon(R.id.subtitle));
        assertTrue(shown(R.id.subtitleText1));
        click(R.id.subtitle);
        assertEquals(R.drawable.sub_off, icon(R.id.subtitle));
        assertFalse(shown(R.id.subtitleText1));

        click(R.id.nextVideo);
        // b.mp4 has no .srt, so turning subtitles on fails with a toast and the icon stays off.
        click(R.id.subtitle);
        assertEquals("Subtitle Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.sub_off, icon(R.id.subtitle));
    }

    private Dialog timer() {
        click(R.id.timer);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void timerTakesOnlyTenSecondsThenPlaysOn() {
        Dialog dialog = timer();
        EditText value = (EditText) dialog.findViewById(R.id.timerEditText);
        // Empty input is refused with a toast.
        value.setText("");
        dialog.findViewById(R.id.okay).performClick();
        assertEquals("Empty Field", ShadowToast.getTextOfLatestToast());
        value.setText("20");
        dialog.findViewById(R.id.okay).performClick();
        // A value of 20 is refused with a toast, and playback continues.
        assertEquals("Pro Feature: Default val 10", ShadowToast.getTextOfLatestToast());
        assertTrue(player.mediaPlayer.isPlaying());

        value.setText("10");
        // A value of 10 is accepted: the dialog closes and playback pauses.
        dialog.findViewById(R.id.okay).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(player.mediaPlayer.isPlaying());
        // After 2 s, the progress text shows the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((TextView) player.findViewById(R.id.seekBarProgress)).getText().toString().startsWith("Time Left: "));
        // Nine more seconds, eleven in all, pass the 10 second timer, and playback resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void leavingStopsTheTimerAndTheHeadsetReceiver() {
        Dialog dialog = timer();
        ((EditText) dialog.findViewById(R.id.timerEditText)).setText("10");
        dialog.findViewById(R.id.okay).performClick();
        // Leaves while the timer is running, and idling past its end must not fail.
        player.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Full teardown, after which no HeadphoneReceiver may remain registered.
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper registered : shadowOf(player.getApplication()).getRegisteredReceivers()) {
            assertFalse(registered.broadcastReceiver instanceof HeadphoneReceiver);
        }
    }

    @Test
    public void advanceLockGivesThreeTries() {
        // Each of the first three uses reports the tries left (2, 1, 0) and locks the screen;
        // tapping the locked frame undoes the lock.
        for (int left = 2; left >= 0; left--) {
            moreOption(R.id.advanceLock).performClick();
            assertEquals(left + " try remaining", ShadowToast.getTextOfLatestToast());
            assertTrue(shown(R.id.lockedFrameLayout));
            click(R.id.lockedFrameLayout);
        }
        // A fourth use is refused and does not lock.
        moreOption(R.id.advanceLock).performClick();
        assertEquals("No tries remaining", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.lockedFrameLayout));
    }

    @Test
    public void screenshotSavesTheFrameOnScreen() {
        // Pauses so the current position stays fixed while a frame is registered below.
        click(R.id.play);
        moreOption(R.id.screenshot).performClick();
        // With no frame at this position, nothing is saved and no preview is shown.
        assertEquals("Screenshot Not Saved", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.screenshotPreview));
        assertTrue(DeviceMediaStore.images.isEmpty());

        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Registers a 4×4 frame for a.mp4 at the current position in microseconds. The 1000L makes
        // the multiply long: 3,000,000 ms × 1000 = 3,000,000,000 would overflow an int.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(withSubtitle), player.mediaPlayer.getCurrentPosition() * 1000L, frame);
        moreOption(R.id.screenshot).performClick();

        assertEquals("Image Saved to Gallery", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.screenshotPreview));
        // The saved file's path is read from the _data column of the inserted image row, and the
        // file must not be empty.
        File saved = new File(DeviceMediaStore.images.get(0).getAsString("_data"));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void leavingSavesThePlaybackState() {
        // Plays for 3 s before pausing, which writes the preferences.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause();
        PlayerPreferences prefs = new PlayerPreferences(player);
        prefs.loadPrefs();
        assertFalse(prefs.isFirstTime());
        assertEquals("a.mp4", prefs.getVideoName());
        assertEquals(withSubtitle, prefs.getVideoPath());
        assertEquals("Movies", prefs.getFolderName());
        // List position 0, with flat, non-VR, non-360 playback.
        assertEquals(0, prefs.getPosition());
        assertFalse(prefs.getMode());
        assertFalse(prefs.is360Video());
        // At least 2000 ms of the 3 s played must be recorded.
        assertTrue(prefs.getVideoDuration() >= 2000);
    }

    @Test
    public void videoFromAnotherAppPlaysUnderItsNameAndTogglesVr() {
        // A MediaStore content uri for a video outside the scanned folder.
        Uri video = DeviceMediaStore.addVideo(7, "/sdcard/Download/clip.mp4", 60000, 1024);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/*");
        // Both player activities resolve this intent.
        assertTrue(player.getPackageManager().queryIntentActivities(view, 0).size() == 2);
        VideoActivity external = Robolectric.buildActivity(VideoActivity.class, view.setClass(player, VideoActivity.class)).setup().get();
        // The shown name comes from the opened video rather than from a library list.
        assertEquals("clip.mp4", ((TextView) external.findViewById(R.id.toolbarName)).getText().toString());
        assertTrue(external.mediaPlayer.isPlaying());

        external.findViewById(R.id.timer).performClick();
        assertTrue(DisplayMode.isVrMode());
        external.findViewById(R.id.timer).performClick();
        assertFalse(DisplayMode.isVrMode());
    }

    @Test
    public void videoFromAnotherAppThatIsNotThereCloses() {
        // One MediaStore id with no row, and one file uri to a file that does exist; each player
        // kind must reject both.
        Uri[] missing = {Uri.parse("content://media/external/video/media/99"), Uri.fromFile(new File(withSubtitle))};
        for (Class<? extends Activity> kind : Arrays.asList(VideoActivity.class, Video3DActivity.class)) {
            for (Uri video : missing) {
                // Cleared per case so showedToast sees only this case's toast.
                ShadowToast.reset();
                // Only created, because the activity finishes during onCreate.
                ActivityController<? extends Activity> closed = Robolectric.buildActivity(kind, new Intent(Intent.ACTION_VIEW, video).setClass(player, kind)).create();
                assertTrue(closed.get().isFinishing());
                assertTrue(ShadowToast.showedToast("Video Not Found"));
                // Destroyed before the next case starts.
                closed.destroy();
            }
        }
    }

    @Test
    public void brightnessIsTakenOverOnceWritingSettingsIsAllowed() {
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) player.getSystemService(Context.APP_OPS_SERVICE));
        // Writing settings is refused. The static canWriteSettings is reset because its value
        // would otherwise carry over from the player built in setup.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), player.getPackageName(), AppOpsManager.MODE_ERRORED);
        VideoActivity.canWriteSettings = false;
        ActivityController<VideoActivity> asking = Robolectric.buildActivity(VideoActivity.class, player.getIntent()).setup();
        // The new player must start the system screen for granting settings access, expecting a
        // result.
        Intent settings = shadowOf(asking.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        ContentResolver resolver = player.getContentResolver();
        // Mode 1 is automatic brightness.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), player.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The result is returned as canceled, while app ops now allow writing settings.
        shadowOf(asking.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        asking.pause().resume();
        // After resuming, the player has switched brightness to manual mode (0). The default of -1
        // would show the setting was unset.
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void rotatingKeepsTheVideoThatPlays() throws Exception {
        ActivityInfo declared = player.getPackageManager().getActivityInfo(player.getComponentName(), 0);
        // The manifest declares sensor landscape for the player.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, declared.screenOrientation);
        click(R.id.nextVideo);
        moreOption(R.id.rotate).performClick();
        // The rotate option requests portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        // Switching to landscape must keep the same activity instance, still playing b.mp4.
        controller.configurationChange();
        assertSame(player, controller.get());
        assertEquals("b.mp4", player.videoName);
    }

    @Test
    public void onlyMediaStoreVideosAreOffered() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(withSubtitle)), "video/*");
        // File uris are not offered to the players.
        assertTrue(player.getPackageManager().queryIntentActivities(view, 0).isEmpty());
        view.setDataAndType(Uri.parse("content://com.example.files/shared/clip.mp4"), "video/mp4");
        // Content uris from other authorities are not offered either.
        assertTrue(player.getPackageManager().queryIntentActivities(view, 0).isEmpty());
        view.setDataAndType(Uri.parse("content://media/external/video/media/7"), "video/mp4");
        // MediaStore video uris are offered to both players.
        assertEquals(2, player.getPackageManager().queryIntentActivities(view, 0).size());
    }

    @Test
    public void swipeUpOnTheRightRaisesTheVolume() {
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        long time = SystemClock.uptimeMillis();
        // The swipe starts at 90% of the width, on the right side, and 80% of the height.
        float x = player.screenWidth * 0.9f, y = player.screenHeight * 0.8f;
        player.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            // Three moves, each a further 10% of the height upward.
            player.onTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y - i * player.screenHeight / 10f, 0));
        }
        // The volume bar appears during the swipe.
        assertTrue(shown(R.id.volumeSeekBar));
        player.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y - player.screenHeight * 0.3f, 0));
        // A 30% upward swipe raises the music stream by exactly one step.
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
