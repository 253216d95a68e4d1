/*
 * Changes subtitle size, style and position in the settings dialog and confirms with OK. It then
 * turns subtitles on and checks that the subtitle view took each chosen value. Playback is reached
 * through the same launch, folder and simple-mode path a user takes.
 */
package com.vr.thredivplayer.PlayerTools;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vr.thredivplayer.Activities.VideoActivity;
import com.vr.thredivplayer.DeviceMediaStore;
import com.vr.thredivplayer.R;
import com.vr.thredivplayer.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubtitleSettingsDialogTest {

    @Test
    public void okKeepsTheChosenStyleWhenSubtitlesAreTurnedOnAgain() {
        DeviceMediaStore.install();
        DeviceMediaStore.addVideo(1, "/sdcard/Movies/a.mp4", 60000, 1024);
        VideoActivity player = TestApp.play(TestApp.openFolder(TestApp.launch().get(), 0), 0, R.id.simple, VideoActivity.class).get();
        TextView subtitle = (TextView) player.findViewById(R.id.subtitleText1);
        Point screen = new Point();
        // The real screen size is read so the expected bottom margin can be computed from its
        // height.
        player.getWindowManager().getDefaultDisplay().getRealSize(screen);

        player.findViewById(R.id.moreOptions).performClick();
        PopupWindow moreOptions = shadowOf(player.getApplication()).getLatestPopupWindow();
        moreOptions.getContentView().findViewById(R.id.subSettings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.subSizeBar)).setProgress(10);
        dialog.findViewById(R.id.upStyle).performClick();
        ((SeekBar) dialog.findViewById(R.id.subPosBar)).setProgress(10);
        // OK is pressed before subtitles are switched on, so the assertions check that the
        // settings survive that switch.
        dialog.findViewById(R.id.okay).performClick();

        player.findViewById(R.id.subtitle).performClick();
        // Text size in pixels divided by the scaled density gives sp; progress 10 is expected to
        // give 20 sp.
        assertEquals(20f, subtitle.getTextSize() / player.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(Typeface.ITALIC, subtitle.getTypeface().getStyle());
        FrameLayout.LayoutParams position = (FrameLayout.LayoutParams) player.findViewById(R.id.subtitleControlsLayout).getLayoutParams();
        // The expected margin is progress times one percent of the screen height, with the integer
        // division done first: for a height of 1920 px, 10 * (1920 / 100) = 10 * 19 = 190.
        assertEquals(10 * (screen.y / 100), position.bottomMargin);
    }
}
