/*
 * Starts playing one video through the app's own screens. It then sends headset broadcasts to the
 * player activity and checks both the MediaPlayer state and the play button's icon. Setup reads
 * the activity's private mediaPlayer field by reflection, so the tests can ask it directly whether
 * it plays. Each broadcast is followed by idling the main looper, so receivers run before the
 * assertions.
 */
package com.vr.thredivplayer.PlayerTools;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.vr.thredivplayer.Activities.VideoActivity;
import com.vr.thredivplayer.DeviceMediaStore;
import com.vr.thredivplayer.R;
import com.vr.thredivplayer.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeadphoneReceiverTest {
    VideoActivity player;
    MediaPlayer mediaPlayer;
    ImageView playButton;

    @Before
    public void playAVideo() throws Exception {
        DeviceMediaStore.install();
        DeviceMediaStore.addVideo(1, "/sdcard/Movies/a.mp4", 60000, 1024);
        // Launches the app, opens the first folder, taps its first row and chooses the simple
        // mode.
        player = TestApp.play(TestApp.openFolder(TestApp.launch().get(), 0), 0, R.id.simple, VideoActivity.class).get();
        // Reflection ties the test to the field name mediaPlayer; renaming that field breaks setup
        // with NoSuchFieldException.
        Field field = VideoActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        mediaPlayer = (MediaPlayer) field.get(player);
        playButton = (ImageView) player.findViewById(R.id.play);
        assertTrue(mediaPlayer.isPlaying());
    }

    private void broadcast(Intent intent) {
        player.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id that the button's drawable was created from, for comparison with the
     * expected icon.
     */
    private int icon() {
        return shadowOf(playButton.getDrawable()).getCreatedFromResId();
    }

    private void pressMediaButton() {
        // Sends a down and then an up event for the headset hook key, each as its own broadcast,
        // as one full press.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK);
            broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
        }
    }

    @Test
    public void mediaButtonPausesAndStartsWithTheMatchingIcon() {
        // Two presses toggle playback: the first pauses and shows the play icon, the second
        // resumes and shows the pause icon.
        pressMediaButton();
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_circle, icon());

        pressMediaButton();
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_circle, icon());
    }

    @Test
    public void headphonesPauseOnlyWhenUnplugged() {
        // state 1 must not pause; state 0 must pause and show the play icon.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(mediaPlayer.isPlaying());
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_circle, icon());
    }
}
