/*
 * Plays one video, or a walk through a list of videos, on a GLSurfaceView driven by the
 * vrController object, with on-screen controls, SRT subtitles, screen locking and a dialog of
 * projection and interaction options. onCreate calls setupActivity, which binds views and loads
 * the current video's name and path. That data comes from a database cursor chosen by intent
 * extras, or from a content-resolver query when the activity is opened with ACTION_VIEW. It then
 * prepares the single MediaPlayer and starts a one-second progress poll and a delayed auto-hide
 * task. videoCursor and videoPosition are shared by the next, previous and completion paths, which
 * reset and reuse the same MediaPlayer through playCurrentVideo. Unless launched by a URI,
 * playback state is written to PlayerPreferences on back, pause and destroy.
 */
package com.vr.thredivplayer.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.b.a_2;
import com.a.a.b.h;
import com.a.a.k;
import com.vr.thredivplayer.Database.VideoDatabaseHelper;
import com.vr.thredivplayer.PlayerTools.HeadphoneReceiver;
import com.vr.thredivplayer.PlayerTools.MediaUtils;
import com.vr.thredivplayer.PlayerTools.PlayerPreferences;
import com.vr.thredivplayer.PlayerTools.SubtitleSettingsDialog;
import com.vr.thredivplayer.PlayerTools.Video3DPlayerDialogs;
import com.vr.thredivplayer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is its own timed-text listener (registered in loadSubtitle and on resume), its own
 * click listener for the toolbar, control and overlay views wired in setClickListeners, and its
 * own seek bar listener, so onClick, onProgressChanged and onTimedText below are entered directly
 * by the framework.
 */
public class Video3DActivity extends AppCompatActivity implements MediaPlayer.OnTimedTextListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Filled by loadCurrentVideo or loadUriVideo from the current cursor row; saveState stores the
     * name and path as the last played video.
     */
    private String videoName;
    private String videoPath;
    private String folderName;
    /**
     * sortValue picks the query in loadIntentData (1 to 6, anything else means search) and
     * videoPosition is the row index into videoCursor. resumePosition is a playback position in
     * milliseconds, refreshed every second by progressRunnable, stored by saveState and tested by
     * the previous button.
     */
    private int sortValue, videoPosition, resumePosition;
    /**
     * When true, prepareMediaPlayer seeks to resumePosition after preparing; playCurrentVideo
     * clears it, so only the first video opened resumes.
     */
    private boolean resumeVideo = false;

    private SeekBar videoSeekBar;
    private LinearLayout actionControllerLayout;
    private FrameLayout toolbar, lockedFrameLayout;
    private TextView toolbarName, subtitleText1, subtitleText2, startTime, endTime, seekBarProgressText, fitOption, fullOption, cropOption, sphereOption, dome180Option,
            dome230Option, stereoHzOption, stereoVtOption, fishEyeHzOption, fishEyeVtOption, motionOption, touchOption, motionAndTouchOption, cbdMotionOption, cbdMotionAndTouchOption;
    private ImageView backButton, vrModeButton, multipleAudioButton, subtitleButton, moreOptionsButton,
            screenshotPreview, lockScreenButton, previousVideoButton, playButton, nextVideoButton, screenSizeButton, seekBarProgressImage;
    private GLSurfaceView surfaceView;
    private LinearLayout toolbarLayout, subtitleControlsLayout, videoControlsLayout, videoSeekBarControlsLayout, seekBarProgressLayout;
    private MediaPlayer mediaPlayer;
    private Handler progressHandler, hideHandler;
    private Runnable progressRunnable, hideRunnable;
    private AudioManager audioManager;
    private Cursor videoCursor;
    private VideoDatabaseHelper dbHelper;
    private int screenWidth, screenHeight;
    /**
     * playing mirrors the user's play or pause choice and decides whether onPause and onResume
     * touch the player. The two lock flags are always tested together, and controlsVisible is the
     * toggle state used by toggleControls.
     */
    private boolean playing = true, vrMode = true, subtitleOn = false, screenLocked = false,
            hideSeekBarPending = false, lockedByTouch = false, launchedByIntentUri = false, controlsVisible = false;
    private Video3DPlayerDialogs displayHelper;
    private SubtitleSettingsDialog subtitleHelper;
    private k vrController;
    /**
     * Codes for the highlighted entries in the screen-size dialog: 101 to 110 map to the
     * projection options and 201 to 205 to the interaction options, as the switches in the two
     * update methods show. The defaults are fit (101) and touch (202).
     */
    private int selectedScreenMode = 101, selectedVrOption = 202;
    /**
     * Path of the subtitle actually loaded, stored by saveState; it is reset to an empty string
     * when the video changes.
     */
    private String selectedSubtitlePath = "";
    /**
     * subPath is the path whose extension findSubtitleFile swaps for .srt. It comes from the
     * "addSubPath" extra or falls back to videoPath, and subtitlePath and subtitleFound hold the
     * result of that search.
     */
    String subPath, subtitlePath;
    boolean subtitleFound = false;
    private View middleView;
    private boolean dividerVisible = false;
    /**
     * Created by showResumeCountdown and cancelled in releasePlayer, so a pending countdown cannot
     * restart a released player.
     */
    private CountDownTimer countdown;
    private HeadphoneReceiver headphoneReceiver;


    /**
     * Shows the toolbar row and playback controls; unlike hideControls it leaves
     * seekBarProgressLayout alone, because that layout is only shown while seeking or counting
     * down.
     */
    private void showControls() {
        toolbar.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        videoControlsLayout.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        videoControlsLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        seekBarProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Passing a null listener means no callback arrives on focus loss; focus is requested whenever
     * playback starts and abandoned on pause, release and video switch.
     */
    private void requestAudioFocus() {
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        audioManager.abandonAudioFocus(null);
    }

    /**
     * All setters run inside one startEdit/commit pair, so the calls must stay in this order and
     * commit must come last. setMode(true) and set360Video(true) are fixed for this activity.
     * resumePosition is stored through setVideoDuration, so a later launch can reopen the same
     * folder, sort, row index and position.
     */
    private void saveState() {
        PlayerPreferences prefs = new PlayerPreferences(this);
        prefs.startEdit();
        prefs.setFirstTime(false);
        prefs.setMode(true);
        prefs.setVideoName(videoName);
        prefs.setVideoPath(videoPath);
        prefs.setFolderName(folderName);
        prefs.setSortValue(sortValue);
        prefs.setPosition(videoPosition);
        prefs.setVideoDuration(resumePosition);
        prefs.setLastSubPath(selectedSubtitlePath);
        prefs.set360Video(true);
        prefs.commit();
    }

    /**
     * Guarded by the null check, so the second call that happens when onBackPressed is followed by
     * onDestroy does nothing. The progress callback is removed first because progressRunnable
     * dereferences mediaPlayer and would fail once the field is nulled.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            progressHandler.removeCallbacks(progressRunnable);
            if (countdown != null) countdown.cancel();
            abandonAudioFocus();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Linear scan that returns the first track of the requested type, or -1 for an empty array or
     * no match. For example, tracks [VIDEO, AUDIO, TIMEDTEXT] searched for TIMEDTEXT return 2.
     */
    private int findTrackIndex(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
        int index;
        for (index = 0; index < trackInfo.length; ++index) {
            if (trackInfo[index].getTrackType() == mediaTrackType) {
                return index;
            }
        }
        return -1;
    }

    private void updateScreenModeSelection(int screenMode, TextView textView, int newBackground, boolean backToDefault) {
        // The switch is on the stored selectedScreenMode, not on the screenMode argument, so it
        // repaints the previously selected option with newBackground. The option TextViews are
        // only assigned in showScreenSizeDialog, so this must run after they are bound.
        switch (selectedScreenMode) {
            case 101:
                fitOption.setBackgroundColor(newBackground);
                break;
            case 102:
                fullOption.setBackgroundColor(newBackground);
                break;
            case 103:
                cropOption.setBackgroundColor(newBackground);
                break;
            case 104:
                sphereOption.setBackgroundColor(newBackground);
                break;
            case 105:
                dome180Option.setBackgroundColor(newBackground);
                break;
            case 106:
                dome230Option.setBackgroundColor(newBackground);
                break;
            case 107:
                fishEyeHzOption.setBackgroundColor(newBackground);
                break;
            case 108:
                fishEyeVtOption.setBackgroundColor(newBackground);
                break;
            case 109:
                stereoHzOption.setBackgroundColor(newBackground);
                break;
            case 110:
                stereoVtOption.setBackgroundColor(newBackground);
                break;
            default:
                break;
        }
        // With backToDefault true only the repaint happens, which the dialog uses with
        // colorPrimary to highlight the stored choice. With false the old option turns
        // transparent_black and textView is highlighted. For example, selected 101 then crop is
        // clicked: fit is cleared, crop highlighted, and selectedScreenMode becomes 103.
        if (!backToDefault) {
            textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            selectedScreenMode = screenMode;
        }
    }

    private void loadSubtitle(String path) {
        // Load an subtitle document to use
        Log.d("SubTrack", " str = " + path);
        try {
            // Timed-text sources exist only from Jelly Bean on; below that the call does nothing
            // and subtitleOn keeps whatever the caller set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mediaPlayer.addTimedTextSource(path, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                // The added SRT file shows up as a timed-text track, and findTrackIndex selects
                // the first one found in the player's track list.
                int idx = findTrackIndex(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT,
                        mediaPlayer.getTrackInfo());
                if (idx >= 0) {
                    mediaPlayer.selectTrack(idx);
                    Log.d("SubTrack", " textTrackIndex = " + idx);
                } else {
                    Log.w("test", "Cannot find text track!");
                }
                mediaPlayer.setOnTimedTextListener(this);
                subtitleButton.setImageResource(R.drawable.sub_on);
                subtitleOn = true;
                subtitleText1.setVisibility(View.VISIBLE);
                // subtitleText2 is the copy used for the second half of the screen, so it is
                // shown, hidden or filled only while vrMode is true, here and in every other
                // subtitle path.
                if (vrMode) {
                    subtitleText2.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Corrupt Srt File", Toast.LENGTH_SHORT).show();
            mediaPlayer.setOnTimedTextListener(null);
            subtitleText1.setVisibility(View.GONE);
            if (vrMode) {
                subtitleText2.setVisibility(View.GONE);
            }
            subtitleOn = false;
            subtitleButton.setImageResource(R.drawable.sub_off);
        }
    }

    private void updateVrOptionSelection(int vrOption, TextView textView, int newBackground, boolean backToDefault) {
        // Same pattern as updateScreenModeSelection, keyed on the stored selectedVrOption: 201
        // motion, 202 touch, 203 motion and touch, 204 and 205 the cbd variants.
        switch (selectedVrOption) {
            case 201:
                motionOption.setBackgroundColor(newBackground);
                break;
            case 202:
                touchOption.setBackgroundColor(newBackground);
                break;
            case 203:
                motionAndTouchOption.setBackgroundColor(newBackground);
                break;
            case 204:
                cbdMotionOption.setBackgroundColor(newBackground);
                break;
            case 205:
                cbdMotionAndTouchOption.setBackgroundColor(newBackground);
                break;
            default:
                break;
        }

        if (!backToDefault) {
            textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            selectedVrOption = vrOption;
        }
    }

    /**
     * Order matters. bindViews creates mediaPlayer and the views the loaders write to, and the
     * loaders set videoPath before prepareMediaPlayer uses it. The receiver needs mediaPlayer and
     * playButton. setupVrSurface comes before prepareMediaPlayer because the size-change listener
     * calls vrController.
     */
    private void setupActivity() {
        bindViews();
        setClickListeners();
        // An ACTION_VIEW launch carries a content URI rather than folder extras;
        // launchedByIntentUri then stops saveState everywhere, so such launches never overwrite
        // the stored resume data.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            loadUriVideo();
            launchedByIntentUri = true;
        } else {
            loadIntentData();
        }
        registerHeadphoneReceiver();
        setupVrSurface();
        prepareMediaPlayer();
        setupHandlers();
        setupSeekBar();
        // loadUriVideo calls finish() when the URI yields no row; in that case subPath was never
        // set and the subtitle search is skipped.
        if (!isFinishing()) findSubtitleFile();
    }

    /**
     * Besides finding views, this creates the helpers and the one MediaPlayer reused for every
     * video. The real display size is read once; its height goes to the subtitle helper and its
     * width to the audio track dialog.
     */
    private void bindViews() {
        middleView = findViewById(R.id.middle_view);
        surfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        toolbar = (FrameLayout) findViewById(R.id.toolbar);
        toolbarLayout = (LinearLayout) findViewById(R.id.toolbarLayout);
        backButton = (ImageView) findViewById(R.id.backPressed);
        toolbarName = (TextView) findViewById(R.id.toolbarName);
        vrModeButton = (ImageView) findViewById(R.id.vr_mode);
        multipleAudioButton = (ImageView) findViewById(R.id.multipleAudio);
        subtitleButton = (ImageView) findViewById(R.id.subtitle);
        moreOptionsButton = (ImageView) findViewById(R.id.moreOptions);
        screenshotPreview = (ImageView) findViewById(R.id.screenshotPreview);
        subtitleControlsLayout = (LinearLayout) findViewById(R.id.subtitleControlsLayout);
        subtitleText1 = (TextView) findViewById(R.id.subtitleText1);
        subtitleText2 = (TextView) findViewById(R.id.subtitleText2);
        videoControlsLayout = (LinearLayout) findViewById(R.id.videoControlsLayout);
        videoSeekBarControlsLayout = (LinearLayout) findViewById(R.id.videoSeekBarControlsLayout);
        startTime = (TextView) findViewById(R.id.startTime);
        videoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
        endTime = (TextView) findViewById(R.id.endTime);
        actionControllerLayout = (LinearLayout) findViewById(R.id.actionControllerLayout);
        lockScreenButton = (ImageView) findViewById(R.id.lockScreen);
        previousVideoButton = (ImageView) findViewById(R.id.previousVideo);
        playButton = (ImageView) findViewById(R.id.play);
        nextVideoButton = (ImageView) findViewById(R.id.nextVideo);
        screenSizeButton = (ImageView) findViewById(R.id.screenSize);
        seekBarProgressLayout = (LinearLayout) findViewById(R.id.seekBarProgressLayout);
        seekBarProgressImage = (ImageView) findViewById(R.id.seekBarProgressImage);
        seekBarProgressText = (TextView) findViewById(R.id.seekBarProgress);
        lockedFrameLayout = (FrameLayout) findViewById(R.id.lockedFrameLayout);

//        get the real screen pixels
        displayHelper = new Video3DPlayerDialogs();
        displayHelper.setActivity(this);
        Point point = displayHelper.getRealDisplaySize(this);
        screenWidth = point.x;
        screenHeight = point.y;

        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        subtitleHelper = new SubtitleSettingsDialog(this, screenHeight, subtitleText1, subtitleText2, subtitleControlsLayout);
        surfaceView.setKeepScreenOn(true);
    }

    private void setClickListeners() {
        actionControllerLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        vrModeButton.setOnClickListener(this);
        multipleAudioButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        moreOptionsButton.setOnClickListener(this);
        lockScreenButton.setOnClickListener(this);
        previousVideoButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextVideoButton.setOnClickListener(this);
        screenSizeButton.setOnClickListener(this);
        screenshotPreview.setOnClickListener(this);
        lockedFrameLayout.setOnClickListener(this);
    }

    /**
     * Each extra has a default: sort 1, position 0, VR off, no resume. The database stays open
     * until onDestroy because next, previous and completion keep reading videoCursor.
     */
    private void loadIntentData() {
//        load intent and database data
        Intent intent = getIntent();
        folderName = intent.getStringExtra("folder_name");
        sortValue = intent.getIntExtra("sort_val", 1);
        videoPosition = intent.getIntExtra("position", 0);
        subPath = intent.getStringExtra("addSubPath");
        vrMode = intent.getBooleanExtra("isVRMode", false);
        resumeVideo = intent.getBooleanExtra("isResumeVideo", false);
        // resumePosition is read only when resuming; otherwise it keeps its int default of 0 until
        // the progress poll updates it.
        if (resumeVideo) {
            resumePosition = intent.getIntExtra("resumeVideoDuration", 0);
        }
        dbHelper = new VideoDatabaseHelper(this);
        dbHelper.open();
        // 1 to 4 list folderName's videos ordered by name, size, date or length; 5 lists all
        // videos and 6 long videos. Any other value treats folderName as a search string.
        if (sortValue == 1) {
            videoCursor = dbHelper.getVideosInFolder(folderName, "name");
        } else if (sortValue == 2) {
            videoCursor = dbHelper.getVideosInFolder(folderName, "size");
        } else if (sortValue == 3) {
            videoCursor = dbHelper.getVideosInFolder(folderName, "date");
        } else if (sortValue == 4) {
            videoCursor = dbHelper.getVideosInFolder(folderName, "length");
        } else if (sortValue == 5) {
            videoCursor = dbHelper.getAllVideos();
        } else if (sortValue == 6) {
            videoCursor = dbHelper.getLongVideos();
        } else {
            videoCursor = dbHelper.searchVideos(folderName);
        }
        loadCurrentVideo();
    }

    /**
     * Precondition: videoPosition is a valid row of videoCursor. endTime first shows the full
     * length from the "length" column; the progress poll later replaces it with the remaining
     * time.
     */
    private void loadCurrentVideo() {
//        get current video from cursor
        videoCursor.moveToPosition(videoPosition);
        videoPath = videoCursor.getString(videoCursor.getColumnIndex("path"));
        Log.d("ScreenSize", "VideoPath = " + videoPath);
        Log.d("ScreenSize", "SubPath = " + subPath);
        // Without an explicit subtitle path, the video path itself is used, so findSubtitleFile
        // looks for a same-named .srt beside the video.
        if (subPath == null || subPath.isEmpty()) {
            subPath = videoPath;
        }
        videoName = videoCursor.getString(videoCursor.getColumnIndex("name"));
        toolbarName.setText(videoName);
        endTime.setText(MediaUtils.formatDuration
                (videoCursor.getLong(videoCursor.getColumnIndex("length"))));
    }

    /**
     * Asks the content resolver for the display name, file path and duration of the given URI. The
     * resulting cursor becomes videoCursor, so next, previous and completion walk this cursor
     * instead of a folder list.
     */
    private void loadUriVideo() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        String[] columns = {MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        videoCursor = getContentResolver().query(uri, columns, null, null, null);
        if (videoCursor != null && videoCursor.moveToFirst()) {
            videoName = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            videoPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
        } else {
            Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show();
            // finish() does not stop setupActivity, which continues after this return; only the
            // later isFinishing check skips the subtitle search.
            finish();
            return;
        }
        if (subPath == null || subPath.isEmpty()) {
            subPath = videoPath;
        }
        Log.d("CursorCount", "CursorCount = " + videoCursor.getCount());

        toolbarName.setText(videoName);
        endTime.setText(MediaUtils.formatDuration
                (videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION))));
    }

    private void setupVrSurface() {
//        Start GL surface for VR mode
        Log.d("SetMediaPlayer", "set3DSurface");
        // The built object is kept in vrController and used by the dialog, the VR toggle and the
        // lifecycle methods. Of the callbacks passed in, one hands the rendering Surface to the
        // player, one toasts unsupported types and one toggles the controls on touch.
        vrController = k.c(this)
                .a(102)
                .b(1)
                .a(new k.g() {
                    @Override
                    public void a(Surface surface) {
                        // Video frames reach the GL view only after this hands its Surface to the
                        // player; the MediaPlayer already exists because bindViews ran first.
                        Log.d("SetMediaPlayer", "setMediaPLayerSurface");
                        mediaPlayer.setSurface(surface);
                    }
                })
                .a(new k.f() {
                    @Override
                    public void a(int type) {
                        // Type 1 gets a fixed hint message; any other type is shown as its number,
                        // for example "onNotSupport:3".
                        String tip = type == 1 ?
                                "MOTION NotSupported Try CBD_MOTION" : "onNotSupport:" + String.valueOf(type);
                        Toast.makeText(Video3DActivity.this, tip, Toast.LENGTH_SHORT).show();
                    }
                })
                .a(new h()
                        .b(0.5f)
                        .a(8.0f)
                        .c(0.6f))
                .a(true)
                .a(new k.e() {
                    @Override
                    public void a(MotionEvent event) {
                        // A touch on the GL view is the path by which taps on the video show or
                        // hide the controls.
                        toggleControls();
                        Log.d("TouchEvent3D", "Action = " + event.getAction());
                        Log.d("TouchEvent3D", "Action = " + event.toString());
                    }
                })
                .c(207)
                .a(new a_2().a(false).a(0.9f))
                .b(true)
                .a(findViewById(R.id.surfaceView));
        // Called after the chain with true; showScreenSizeDialog reads the matching state back
        // through vrController.a() to set the anti-distortion box.
        vrController.a(true);
    }

    /**
     * prepare() is synchronous and runs on the UI thread. Any exception from the data source,
     * prepare or the track query lands in the catch, which only shows a toast, so the listeners
     * below are still registered on a player that may not be prepared.
     */
    private void prepareMediaPlayer() {
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            requestAudioFocus();
            MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
            ArrayList<Integer> trackNos = new ArrayList<>();
            // Counts audio tracks only to warn when none exist; track selection itself is left to
            // the audio track dialog.
            for (int i = 0; i < trackInfos.length; i++) {
                if (trackInfos[i].getTrackType() ==
                        MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    trackNos.add(i);
                }
            }
            if (trackNos.size() == 0) {
                Toast.makeText(this, "Audio Not Supported", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Corrupt Video File", Toast.LENGTH_SHORT).show();
        }
        mediaPlayer.setScreenOnWhilePlaying(true);

        // Each reported video size is forwarded to vrController so rendering matches the decoded
        // frame dimensions.
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                vrController.a(width, height);
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                Log.d("SetMediaPlayer", "onPrepared");
                // The seek bar range is set in milliseconds to the full duration, matching the
                // positions progressRunnable and onProgressChanged use.
                videoSeekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_pause_circle);
            }

        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                // Advances while rows remain, otherwise ends the activity. With 5 rows, finishing
                // row 3 plays row 4; finishing row 4 (count - 1) releases the player and finishes.
                if (videoPosition < videoCursor.getCount() - 1) {
                    videoPosition++;
                    playCurrentVideo();
                } else {
                    releasePlayer();
                    finish();
                }
            }

        });

        // The seek comes after prepare, so the first video starts at the saved position;
        // playCurrentVideo clears resumeVideo so later videos start at 0.
        if (resumeVideo) {
            mediaPlayer.seekTo(resumePosition);
        }
    }

    /**
     * One receiver is registered for two filters and unregistered once in onDestroy. It is handed
     * the current MediaPlayer, which stays valid across videos because playCurrentVideo resets and
     * reuses that same instance.
     */
    private void registerHeadphoneReceiver() {
        headphoneReceiver = new HeadphoneReceiver();
        headphoneReceiver.setPlayer(mediaPlayer, playButton);
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        registerReceiver(headphoneReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerReceiver(headphoneReceiver, mediaFilter);
    }

    /**
     * The two runnables share their handlers with the rest of the class; callers remove pending
     * callbacks before posting again, since every post starts its own chain.
     */
    private void setupHandlers() {
        progressHandler = new Handler();
        progressRunnable = new Runnable() {

            @Override
            public void run() {
                // The duration check skips updates while no media is loaded. Example: duration
                // 120000 and position 30000 set progress 30000, start " " plus
                // formatDuration(30000), and end "-" plus formatDuration(90000) plus a trailing
                // space.
                if (mediaPlayer.getDuration() > 0) {
                    videoSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    resumePosition = mediaPlayer.getCurrentPosition();
                    startTime.setText(
                            " " + MediaUtils.formatDuration(resumePosition));
                    endTime.setText
                            ("-" + MediaUtils.formatDuration(mediaPlayer.getDuration() - resumePosition) + " ");
                }
                // The runnable reschedules itself every second whether or not it updated anything,
                // so only removeCallbacks stops the chain.
                progressHandler.postDelayed(this, 1000);

            }
        };
        // Start the initial runnable task by posting through the handler
        progressHandler.postDelayed(progressRunnable, 1000);

        hideHandler = new Handler();
        hideRunnable = new Runnable() {
            public void run() {
                // While locked, the delayed run only hides the lock overlay. Otherwise it either
                // closes the seek readout after a pending seek-bar hide or hides all controls.
                if (screenLocked || lockedByTouch) {
                    lockedFrameLayout.setVisibility(View.GONE);
                } else {
                    if (hideSeekBarPending) {
                        seekBarProgressLayout.setVisibility(View.GONE);
                        seekBarProgressImage.setVisibility(View.VISIBLE);
                        hideSeekBarPending = false;
                    } else {
                        hideControls();
                    }
                }
            }
        };
    }

    /**
     * The seek bar range is only set later, in onPrepared; here it just starts at 0 and gets the
     * activity as listener.
     */
    private void setupSeekBar() {
        videoSeekBar.setProgress(0);
        videoSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Replaces the text after the last dot with "srt", for example /sdcard/Movies/clip.mp4 becomes
     * /sdcard/Movies/clip.srt. A path with no dot yields no candidate, and a candidate is accepted
     * only if the file exists.
     */
    private void findSubtitleFile() {
        //Find Subtitle
        String srtPath = null;
        int indexOfExt = subPath.lastIndexOf(".");
        if (indexOfExt > -1) {
            srtPath = subPath.substring(0, indexOfExt) + ".srt";
        }
        System.out.println("Video Path" + srtPath);
        if (srtPath != null && (new File(srtPath).exists())) {
            subtitlePath = srtPath;
            subtitleFound = true;
        }
    }

    /**
     * Clears both texts first so stale lines from an earlier track do not linger. Without a found
     * file the UI is set back to off; otherwise the path is remembered for saveState and loaded.
     */
    private void toggleSubtitle() {
        subtitleText1.setText("");
        subtitleText2.setText("");
        if (!subtitleFound) {
            Toast.makeText(this, "Subtitle Not Found", Toast.LENGTH_SHORT).show();
            subtitleText1.setVisibility(View.GONE);
            if (vrMode) {
                subtitleText2.setVisibility(View.GONE);
            }
            subtitleOn = false;
            subtitleButton.setImageResource(R.drawable.sub_off);
        } else {
            selectedSubtitlePath = subtitlePath;
            loadSubtitle(subtitlePath);
        }
    }

    /**
     * Switches to the row at videoPosition by resetting and reusing the same MediaPlayer. Subtitle
     * state is cleared because it belonged to the previous video, the progress poll is stopped
     * during the switch and restarted after prepare, and the subtitle search runs last on the new
     * path.
     */
    private void playCurrentVideo() {
        mediaPlayer.reset();
        subtitleFound = false;
        if (subtitleOn) {
            subtitleText1.setVisibility(View.GONE);
            if (vrMode) {
                subtitleText2.setVisibility(View.GONE);
            }
            subtitleOn = false;
            subtitleButton.setImageResource(R.drawable.sub_off);
            mediaPlayer.setOnTimedTextListener(null);
        }
        // With subPath blanked, loadCurrentVideo falls back to the new video's own path, so an
        // intent-supplied subtitle only applies to the first video.
        subPath = "";
        selectedSubtitlePath = "";
        resumeVideo = false;
        abandonAudioFocus();
        progressHandler.removeCallbacks(progressRunnable);
        startTime.setText("00:00");
        endTime.setText("00:00");
        videoSeekBar.setProgress(0);

        // The pause icon is set before preparing because onPrepared starts playback.
        playButton.setImageResource(R.drawable.ic_pause_circle);
        loadCurrentVideo();
        prepareMediaPlayer();
        progressHandler.postDelayed(progressRunnable, 1000);
        findSubtitleFile();
    }

    /**
     * Builds a fresh dialog each call and rebinds the option fields that both update methods read.
     * Projection options pass a mode number to vrController. Fit, full and crop then turn pinch
     * off and select touch (202); sphere, the domes, fish-eye and stereo turn pinch on and select
     * motion and touch (203).
     */
    private void showScreenSizeDialog() {
        final Dialog screenSizeDialog = new Dialog(this);
        screenSizeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        screenSizeDialog.setContentView(R.layout.dialog_3d_mode);
        screenSizeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#44000000")));
        final CheckBox enablePinch = (CheckBox) screenSizeDialog.findViewById(R.id.enable_pinch);
        final CheckBox enableAntiDistortion = (CheckBox) screenSizeDialog.findViewById(R.id.enable_anti_distortion);

        fitOption = (TextView) screenSizeDialog.findViewById(R.id.fit);
        fullOption = (TextView) screenSizeDialog.findViewById(R.id.full);
        cropOption = (TextView) screenSizeDialog.findViewById(R.id.crop);
        sphereOption = (TextView) screenSizeDialog.findViewById(R.id.sphere);
        dome180Option = (TextView) screenSizeDialog.findViewById(R.id.dome_180);
        dome230Option = (TextView) screenSizeDialog.findViewById(R.id.dome_230);
        stereoHzOption = (TextView) screenSizeDialog.findViewById(R.id.stereo_hz);
        stereoVtOption = (TextView) screenSizeDialog.findViewById(R.id.stereo_vt);
        fishEyeHzOption = (TextView) screenSizeDialog.findViewById(R.id.fish_eye_hz);
        fishEyeVtOption = (TextView) screenSizeDialog.findViewById(R.id.fish_eye_vt);
        motionOption = (TextView) screenSizeDialog.findViewById(R.id.motion);
        touchOption = (TextView) screenSizeDialog.findViewById(R.id.touch);
        motionAndTouchOption = (TextView) screenSizeDialog.findViewById(R.id.motion_and_touch);
        cbdMotionOption = (TextView) screenSizeDialog.findViewById(R.id.cbd_motion);
        cbdMotionAndTouchOption = (TextView) screenSizeDialog.findViewById(R.id.cbd_motion_and_touch);

        // The boxes are only ever cleared here, so when the vrController query returns true the
        // layout's own checked state stands.
        if (!vrController.b()) {
            enablePinch.setChecked(false);
        }

        if (!vrController.a()) {
            enableAntiDistortion.setChecked(false);
        }

        // backToDefault true with colorPrimary highlights the entry stored from earlier choices
        // without changing the selection.
        updateScreenModeSelection(101, fitOption, getResources().getColor(R.color.colorPrimary), true);
        updateVrOptionSelection(202, touchOption, getResources().getColor(R.color.colorPrimary), true);

        // The checkbox listeners are attached after the initial setChecked calls, so syncing the
        // boxes does not call back into vrController.
        enablePinch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vrController.c(isChecked);
            }
        });

        enableAntiDistortion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vrController.a(isChecked);
            }
        });

        fitOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode number is passed as is. Below, enablePinch.setChecked also fires the
                // pinch listener, which repeats the vrController.c call with the same value.
                vrController.c(Video3DActivity.this, 207);
                updateScreenModeSelection(101, fitOption, getResources().getColor(R.color.transparent_black), false);
                vrController.c(false);
                enablePinch.setChecked(false);
                vrController.a(Video3DActivity.this, 2);
                updateVrOptionSelection(202, touchOption, getResources().getColor(R.color.transparent_black), false);
                selectedVrOption = 202;
            }
        });

        fullOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.c(Video3DActivity.this, 209);
                updateScreenModeSelection(102, fullOption, getResources().getColor(R.color.transparent_black), false);
                vrController.c(false);
                enablePinch.setChecked(false);
                vrController.a(Video3DActivity.this, 2);
                updateVrOptionSelection(202, touchOption, getResources().getColor(R.color.transparent_black), false);
                selectedVrOption = 202;
            }
        });

        cropOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.c(Video3DActivity.this, 208);
                updateScreenModeSelection(103, cropOption, getResources().getColor(R.color.transparent_black), false);
                vrController.c(false);
                enablePinch.setChecked(false);
                vrController.a(Video3DActivity.this, 2);
                updateVrOptionSelection(202, touchOption, getResources().getColor(R.color.transparent_black), false);
                selectedVrOption = 202;
            }
        });

        sphereOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.c(Video3DActivity.this, 201);
                updateScreenModeSelection(104, sphereOption, getResources().getColor(R.color.transparent_black), false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this, 3);
                updateVrOptionSelection(203, motionAndTouchOption, getResources().getColor(R.color.transparent_black), false);
                selectedVrOption = 203;
            }
        });

        dome180Option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.c(Video3DActivity.this, 202);
                updateScreenModeSelection(105, dome180Option, getResources().getColor(R.color.transparent_black), false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this, 3);
                updateVrOptionSelection(203, motionAndTouchOption, getResources().getColor(R.color.transparent_black), false);
                selectedVrOption = 203;
            }
        });

        dome230Option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.c(Video3DActivity.this, 203);
                updateScreenModeSelection(106, dome230Option, getResources().getColor(R.color.transparent_black), false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this, 3);
                updateVrOptionSelection(203, motionAndTouchOption, getResources().getColor(R.color.transparent_black), false);
                selectedVrOption = 203;
            }
        });

        fishEyeHzOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.c(Video3DActivity.this, 210);
                updateScreenModeSelection(107, fishEyeHzOption, getResources().getColor(R.color.transparent_black), false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this, 3);
                updateVrOptionSelection(203, motionAndTouchOption, getResources().getColor(R.color.transparent_black), false);
                selectedVrOption = 203;
            }
        });

        fishEyeVtOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.c(Video3DActivity.this, 211);
                updateScreenModeSelection(108, fishEyeVtOption, getResources().getColor(R.color.transparent_black), false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this, 3);
                updateVrOptionSelection(203, motionAndTouchOption, getResources().getColor(R.color.transparent_black), false);
                selectedVrOption = 203;
            }
        });

        stereoHzOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.c(Video3DActivity.this, 212);
                updateScreenModeSelection(109, stereoHzOption, getResources().getColor(R.color.transparent_black), false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this, 3);
                updateVrOptionSelection(203, motionAndTouchOption, getResources().getColor(R.color.transparent_black), false);
                selectedVrOption = 203;
            }
        });

        stereoVtOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.c(Video3DActivity.this, 213);
                updateScreenModeSelection(110, stereoVtOption, getResources().getColor(R.color.transparent_black), false);
                vrController.c(true);
                enablePinch.setChecked(true);
                vrController.a(Video3DActivity.this, 3);
                updateVrOptionSelection(203, motionAndTouchOption, getResources().getColor(R.color.transparent_black), false);
                selectedVrOption = 203;
            }
        });

        // The interaction options only change vrController's interaction number (1 to 5) and the
        // highlight; the projection mode stays as it is.
        motionOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.a(Video3DActivity.this, 1);
                updateVrOptionSelection(201, motionOption, getResources().getColor(R.color.transparent_black), false);
            }
        });

        touchOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.a(Video3DActivity.this, 2);
                updateVrOptionSelection(202, touchOption, getResources().getColor(R.color.transparent_black), false);
            }
        });

        motionAndTouchOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.a(Video3DActivity.this, 3);
                updateVrOptionSelection(203, motionAndTouchOption, getResources().getColor(R.color.transparent_black), false);
            }
        });

        cbdMotionOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.a(Video3DActivity.this, 4);
                updateVrOptionSelection(204, cbdMotionOption, getResources().getColor(R.color.transparent_black), false);
            }
        });

        cbdMotionAndTouchOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vrController.a(Video3DActivity.this, 5);
                updateVrOptionSelection(205, cbdMotionAndTouchOption, getResources().getColor(R.color.transparent_black), false);
            }
        });

        screenSizeDialog.show();
    }

    /**
     * Pauses playback and reuses the seek readout area as a countdown display. For seconds = 5 the
     * timer runs 5000 ms with 1000 ms ticks; integer division shows whole seconds left, for
     * example 3999 ms reads "3 sec".
     */
    public void showResumeCountdown(int seconds) {
        mediaPlayer.pause();
        hideControls();
        seekBarProgressLayout.setVisibility(View.VISIBLE);
        seekBarProgressImage.setVisibility(View.GONE);
        seekBarProgressText.setVisibility(View.VISIBLE);

        countdown = new CountDownTimer(seconds * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                seekBarProgressText.setText("Time Left: " + millisUntilFinished / 1000 + " sec");
            }

            // On finish, playback restarts from the paused position, the icon and playing flag are
            // restored, and controlsVisible is reset to match the hidden controls.
            public void onFinish() {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_pause_circle);
                playing = true;
                seekBarProgressLayout.setVisibility(View.GONE);
                seekBarProgressImage.setVisibility(View.VISIBLE);
                controlsVisible = false;
            }
        }.start();
    }

    /**
     * Re-applies immersive mode on every tap. While locked, a tap only flashes the lock overlay
     * and restarts its one-second hide timer; otherwise it flips the controls.
     */
    public void toggleControls() {
        hideSystemUi();
        if (screenLocked || lockedByTouch) {
            lockedFrameLayout.setVisibility(View.VISIBLE);
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler.postDelayed(hideRunnable, 1000);
        } else {

          // The hide branch leaves seekBarProgressLayout and toolbarLayout as they are, unlike
          // hideControls.
          if (controlsVisible) {
                  toolbar.setVisibility(View.GONE);
                  videoControlsLayout.setVisibility(View.GONE);
                controlsVisible = false;
          } else {
              showControls();
              actionControllerLayout.setVisibility(View.VISIBLE);
              controlsVisible = true;
          }
        }
    }

    /**
     * Immersive sticky mode needs KitKat; on older releases the call is skipped and the bars
     * follow the window's fullscreen flag set in onCreate.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Inflates a new popup each call, anchored below the given view. The BitmapDrawable background
     * lets setOutsideTouchable dismiss it on a tap outside.
     */
    public void moreOptionPopup(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_moreoptions, null);

        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);

        TextView rotateOption = (TextView) layout.findViewById(R.id.rotate);
        final TextView subSettingsOption = (TextView) layout.findViewById(R.id.subSettings);
        TextView screenshotOption = (TextView) layout.findViewById(R.id.screenshot);
        TextView timerOption = (TextView) layout.findViewById(R.id.timerPopup);
        TextView advanceLockOption = (TextView) layout.findViewById(R.id.advanceLock);
        final TextView dividerOption = (TextView) layout.findViewById(R.id.show_divider);

        // The label reflects dividerVisible when the popup opens and is flipped by the divider
        // click below.
        if (dividerVisible) {
            dividerOption.setText("Hide Divider");
        } else {
            dividerOption.setText("Show Divider");
        }

        // Rotate and advanced lock are hidden in this activity, while the sleep-timer entry is
        // forced visible.
        advanceLockOption.setVisibility(View.GONE);
        rotateOption.setVisibility(View.GONE);
        timerOption.setVisibility(View.VISIBLE);

        timerOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                displayHelper.showTimerDialog(Video3DActivity.this);
            }
        });

        subSettingsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                subtitleHelper.show(vrMode);
            }
        });

        screenshotOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // Playback is paused and the icon updated before the capture, so the frame taken
                // matches the current position.
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.ic_play_circle);
                displayHelper.captureFrame(Video3DActivity.this, videoPath, mediaPlayer, screenshotPreview);
            }
        });

        dividerOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the middle divider view and keeps the flag and label in step with it.
                if (dividerVisible) {
                    dividerVisible = false;
                    middleView.setVisibility(View.GONE);
                    dividerOption.setText("Show Divider");
                } else {
                    dividerVisible = true;
                    middleView.setVisibility(View.VISIBLE);
                    dividerOption.setText("Hide Divider");
                }
            }
        });

        popup.showAsDropDown(view);
    }

    /**
     * While locked, back does not leave; it only flashes the lock overlay. Otherwise the activity
     * finishes, state is saved unless launched by URI, and the player is released; onDestroy
     * repeats both steps harmlessly.
     */
    @Override
    public void onBackPressed() {
        if (screenLocked || lockedByTouch) {
            lockedFrameLayout.setVisibility(View.VISIBLE);
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler.postDelayed(hideRunnable, 1000);
        } else {
            super.onBackPressed();
            if (!launchedByIntentUri) {
                saveState();
            }
            releasePlayer();
        }
    }

    /**
     * Single dispatcher for every view registered in setClickListeners, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backPressed:
                onBackPressed();
                break;

            case R.id.multipleAudio:
                displayHelper.showAudioTrackDialog(this, mediaPlayer, screenWidth);
                break;

            case R.id.subtitle:
                // Turning off only hides the views and keeps the track and listener. Turning on
                // applies the subtitle style and then calls toggleSubtitle, which may flip
                // everything back to off if no SRT was found.
                if (subtitleOn) {
                    subtitleButton.setImageResource(R.drawable.sub_off);
                    subtitleOn = false;
                    subtitleText1.setVisibility(View.GONE);
                    if (vrMode) {
                        subtitleText2.setVisibility(View.GONE);
                    }
                } else {
                    subtitleButton.setImageResource(R.drawable.sub_on);
                    subtitleOn = true;
                    subtitleText1.setVisibility(View.VISIBLE);
                    if (vrMode) {
                        subtitleText2.setVisibility(View.VISIBLE);
                    }
                    subtitleHelper.apply(vrMode);
                    toggleSubtitle();
                }
                break;

            case R.id.moreOptions:
                moreOptionPopup(v);
                break;

            case R.id.lockedFrameLayout:
                // A tap on the overlay while locked cancels its pending hide, unlocks and brings
                // the controls back.
                if (screenLocked || lockedByTouch) {
                    hideHandler.removeCallbacks(hideRunnable);
                    lockedFrameLayout.setVisibility(View.GONE);
                    showControls();
                    screenLocked = false;
                    lockedByTouch = false;
                }
                break;

            case R.id.screenshotPreview:
                screenshotPreview.setVisibility(View.GONE);
                break;

            case R.id.lockScreen:
                // Locking hides the controls and shows the overlay for 1.5 s; hideRunnable then
                // only hides the overlay because screenLocked is true.
                if (!screenLocked) {
                    screenLocked = true;
                    hideControls();
                    lockedFrameLayout.setVisibility(View.VISIBLE);
                    hideHandler.removeCallbacks(hideRunnable);
                    hideHandler.postDelayed(hideRunnable, 1500);
                }
                break;

            case R.id.previousVideo:
                // resumePosition is the last polled position in milliseconds. Before 2.5 s it
                // moves to the previous row, for example at 1800 it plays videoPosition - 1, or
                // toasts on row 0; from 2500 on it restarts the current video.
                if (resumePosition < 2500) {
                    if (videoPosition != 0) {
                        videoPosition--;
                        playCurrentVideo();
                    } else {
                        Toast.makeText(this, "First Video", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mediaPlayer.seekTo(0);
                }
                break;

            case R.id.play:
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play_circle);
                    mediaPlayer.pause();
                    abandonAudioFocus();
                    playing = false;
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_circle);
                    // With subtitles on, seeking to the current position and re-registering the
                    // listener before start resynchronises the timed text after a pause.
                    if (subtitleOn) {
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                        mediaPlayer.setOnTimedTextListener(this);
                    }
                    mediaPlayer.start();
                    requestAudioFocus();
                    playing = true;
                }
                break;

            case R.id.nextVideo:
                // Same bound as the completion listener: the last valid row is getCount() - 1.
                if (videoPosition < videoCursor.getCount() - 1) {
                    videoPosition++;
                    playCurrentVideo();
                } else {
                    Toast.makeText(this, "Last Video", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.screenSize:
                showScreenSizeDialog();
                break;

            case R.id.vr_mode:
                // Switching calls vrController.b with 101 when leaving VR mode and 102 when
                // entering it. The button tint is only changed on Lollipop and later, and the
                // second subtitle view follows the mode when subtitles are on.
                if (vrMode) {
                    vrMode = false;
                    vrController.b(this, 101);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        vrModeButton.setImageTintList(ColorStateList.valueOf(
                                getResources().getColor(R.color.transparent)));
                    }
                    if (subtitleOn) {
                        subtitleText2.setVisibility(View.GONE);
                    }
                } else {
                    vrMode = true;
                    vrController.b(this, 102);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        vrModeButton.setImageTintList(ColorStateList.valueOf(
                                getResources().getColor(R.color.blue_seekbar)));
                    }
                    if (subtitleOn) {
                        subtitleText2.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * The fullscreen flag and system UI flags are applied before setContentView; all further setup
     * is delegated to setupActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_video3d);
        setupActivity();

    }

    /**
     * Tears down in a fixed order: vrController, saved state, player, the headphone receiver
     * registered in setupActivity, then cursor and database. The receiver is unregistered exactly
     * once here, matching its single registration.
     */
    @Override
    protected void onDestroy() {
        vrController.c();
        super.onDestroy();
        if (!launchedByIntentUri) {
            saveState();
        }
        releasePlayer();
        unregisterReceiver(headphoneReceiver);
        if (videoCursor != null) videoCursor.close();
        if (dbHelper != null) dbHelper.close();
    }

    /**
     * vrController.b(this) is called on every pause. The player is only paused, and state saved,
     * when the user had it playing, so a user pause is preserved across the lifecycle.
     */
    @Override
    protected void onPause() {
        Log.d("SetMediaPlayer", "onPause");
        super.onPause();
        vrController.b(this);
        if (mediaPlayer != null) {
            Log.d("SetMediaPlayer", "onPauseMediaNull");
            if (playing) {
                Log.d("SetMediaPlayer", "onPauseMediaIsPLaying");
                progressHandler.removeCallbacks(progressRunnable);
                mediaPlayer.pause();
                abandonAudioFocus();
                if (!launchedByIntentUri)
                    saveState();
            }
        }
    }

    /**
     * Only drags by the user (fromTouch) seek, so the progress poll's own setProgress calls never
     * move playback. Each change seeks immediately and shows the new time in the readout; image
     * resource 0 clears the readout icon so only text is shown.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        String tip = null;
        int id = seekBar.getId();
        switch (id) {
            case R.id.videoSeekBar:
                if (fromTouch) {
                    mediaPlayer.seekTo(progress);
                    tip = "Time " + MediaUtils.formatDuration(mediaPlayer.getCurrentPosition());
                    startTime.setText(
                            " " + MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                    endTime.setText
                            ("-" + MediaUtils.formatDuration(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) + " ");
                }
                break;
        }
        if (fromTouch) {
            seekBarProgressImage.setImageResource(0);
            seekBarProgressText.setText(tip);
            seekBarProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of onPause: vrController.a(this) runs every time, and playback, the progress poll and
     * audio focus resume only if the user had been playing.
     */
    @Override
    protected void onResume() {
        Log.d("SetMediaPlayer", "onResume");

        super.onResume();
        vrController.a(this);
        if (mediaPlayer != null) {
            Log.d("SetMediaPlayer", "onResumeMediaNull");
            if (playing) {
                Log.d("SetMediaPlayer", "onResumeMediaIsPLaying");
                progressHandler.postDelayed(progressRunnable, 1000);
                requestAudioFocus();
                // Same resynchronisation as the play button: seek to the current position and
                // re-register the listener so subtitles line up after the pause.
                if (subtitleOn) {
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                    mediaPlayer.setOnTimedTextListener(this);
                }
                mediaPlayer.start();
                hideSystemUi();
            }
        }
    }

    /**
     * The readout opens as a drag starts, and the action buttons are made INVISIBLE so the layout
     * keeps its size while the thumb moves.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBarProgressLayout.setVisibility(View.VISIBLE);
        int id = seekBar.getId();
        switch (id) {
            case R.id.videoSeekBar:
                actionControllerLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Ending a drag closes the readout, restores the action buttons and clears the text left by
     * onProgressChanged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBarProgressLayout.setVisibility(View.GONE);
        int id = seekBar.getId();
        switch (id) {
            case R.id.videoSeekBar:
                actionControllerLayout.setVisibility(View.VISIBLE);
                seekBarProgressText.setText("");
                break;
        }
    }

    // Subtitles On Media Player
    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        // A null TimedText marks the end of a cue, so both views are cleared; otherwise the cue
        // text is copied to the second view only in VR mode.
        if (text != null) {
            String str = text.getText();
            subtitleText1.setText(str);
            if (vrMode) {
                subtitleText2.setText(str);
            }
        } else {
            subtitleText1.setText("");
            if (vrMode) {
                subtitleText2.setText("");
            }
        }
    }
}
