/*
 * Exercises the video rows of one folder: the info dialog and its share button, the three play
 * modes, and adding a subtitle through the picker result. Each test starts from two videos
 * registered in the test media provider under a temporary Movies folder, then opens that folder
 * from the launcher screen. Rows are addressed by position, and row 1 is b.mp4.
 */
package com.vr.thredivplayer.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vr.thredivplayer.Activities.SelectedVideosActivity;
import com.vr.thredivplayer.Activities.Video3DActivity;
import com.vr.thredivplayer.Activities.VideoActivity;
import com.vr.thredivplayer.Activities.VideoList_Activity;
import com.vr.thredivplayer.DeviceMediaStore;
import com.vr.thredivplayer.PlayerTools.MediaUtils;
import com.vr.thredivplayer.R;
import com.vr.thredivplayer.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    String first, second;
    Uri secondInMediaStore;
    VideoList_Activity videos;

    @Before
    public void openTheFolder() throws Exception {
        File movies = storage.newFolder("Movies");
        first = new File(movies, "a.mp4").getPath();
        second = new File(movies, "b.mp4").getPath();
        DeviceMediaStore.install();
        DeviceMediaStore.addVideo(1, first, 60000, 1024);
        // The second video is 3 * 1024 * 1024 bytes, expected to show as 3.0 MB; its returned uri
        // is what sharing must carry.
        secondInMediaStore = DeviceMediaStore.addVideo(2, second, 120000, 3 * 1024 * 1024);
        videos = TestApp.openFolder(TestApp.launch().get(), 0);
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void infoDialogShowsTheVideoAndSharesIt() {
        TestApp.list(videos, R.id.video_list).getChildAt(1).findViewById(R.id.info_ll).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("b.mp4", text(info, R.id.vid_name));
        assertEquals("1280x720", text(info, R.id.vid_res));
        // The provider stores 1500000000 as the modified date, and the dialog is expected to match
        // formatDate of that value times 1000.
        assertEquals(MediaUtils.formatDate(1500000000000L), text(info, R.id.vid_date));
        // Here 120000 ms reads 02:00, without the sec suffix that the list rows show.
        assertEquals("02:00", text(info, R.id.vid_len));
        assertEquals("3.0 MB ", text(info, R.id.vid_size));
        assertEquals(second, text(info, R.id.vid_loc));

        // The negative button shares the video. After idling, the started activity is a chooser
        // that wraps an ACTION_SEND intent, whose stream must be the media store uri, not the file
        // path.
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(videos).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(secondInMediaStore, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playModesStartThePlayersWithTheRowAndMode() {
        // Each entry holds the button id, the expected player class and the expected isVRMode
        // value.
        Object[][] modes = {{R.id.simple, VideoActivity.class, false}, {R.id.vr, VideoActivity.class, true},
                {R.id.mode_360, Video3DActivity.class, true}};
        for (Object[] mode : modes) {
            Activity player = TestApp.play(videos, 1, (Integer) mode[0], (Class<? extends Activity>) mode[1]).get();
            Intent intent = player.getIntent();
            assertEquals(1, intent.getIntExtra("position", -1));
            // The default passed is the opposite of the expected value, so a missing extra fails
            // instead of matching by chance.
            assertEquals(mode[2], intent.getBooleanExtra("isVRMode", !(Boolean) mode[2]));
            assertEquals("b.mp4", ((TextView) player.findViewById(R.id.toolbarName)).getText().toString());
        }
    }

    private void pickSubtitle(Activity list, Uri picked) {
        // Opens the first row's dialog and toggles add_subtitle off and then on, so a
        // checked-change listener fires whatever state the box starts in.
        TestApp.list(list, R.id.video_list).getChildAt(0).findViewById(R.id.video_ll).performClick();
        CheckBox addSubtitle = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.add_subtitle);
        addSubtitle.setChecked(false);
        addSubtitle.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button is expected to start a picker for a result; that picker is answered
        // with RESULT_OK and the given uri as data.
        Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void addedSubtitleLabelsTheRowAndThePlayerLoadsIt() throws Exception {
        // Only film.srt exists, yet the picked uri names film.txt; the test expects the player to
        // receive the film.srt path.
        File subtitle = storage.newFile("Movies/film.srt");
        pickSubtitle(videos, Uri.fromFile(new File(storage.getRoot(), "Movies/film.txt")));
        assertEquals("Subtitle Added", ShadowToast.getTextOfLatestToast());

        VideoActivity player = TestApp.play(videos, 0, R.id.simple, VideoActivity.class).get();
        assertEquals(subtitle.getPath(), player.getIntent().getStringExtra("addSubPath"));
        // Tapping the subtitle button must show the on icon and the first subtitle text view.
        player.findViewById(R.id.subtitle).performClick();
        assertEquals(R.drawable.sub_on, shadowOf(((android.widget.ImageView) player.findViewById(R.id.subtitle)).getDrawable()).getCreatedFromResId());
        assertTrue(player.findViewById(R.id.subtitleText1).isShown());

        // A second pick, notes.txt, which has no .srt file created beside it, is expected to be
        // rejected with a toast.
        pickSubtitle(videos, Uri.fromFile(new File(storage.getRoot(), "Movies/notes.txt")));
        assertEquals("Choose SRT File only", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedItemThatIsGoneAddsNoSubtitle() {
        // Id 99 was never added, so the provider's query returns no row for it.
        Uri gone = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 99);
        // Both the folder list and a newly built SelectedVideosActivity are checked, and each is
        // expected to show the same error toast.
        for (Activity list : Arrays.asList(videos, Robolectric.buildActivity(SelectedVideosActivity.class).setup().get())) {
            pickSubtitle(list, gone);
            assertEquals("Error retrieving path", ShadowToast.getTextOfLatestToast());
        }
    }
}
