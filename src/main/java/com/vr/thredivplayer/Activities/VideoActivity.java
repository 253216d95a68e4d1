/*
 * Plays videos full screen, either one item from a content URI opened through a view intent or one
 * entry of a database-backed video list with previous, next and auto-advance. onCreate sets up the
 * window, then setup() runs a fixed order: bind views and create the player, read the source,
 * register the headphone receiver, prepare, start the handlers, attach the surface, set up the
 * sliders and look for a subtitle file. Touch gestures change brightness, volume or position, and
 * buttons drive playback, locking, scaling, subtitles and menus. A one-second loop keeps the seek
 * bar and time labels current and fills resumeDuration, which savePlaybackState writes to
 * preferences for list launches.
 */
package com.vr.thredivplayer.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vr.thredivplayer.Database.VideoDatabaseHelper;
import com.vr.thredivplayer.PlayerTools.AspectRatioLayout;
import com.vr.thredivplayer.PlayerTools.HeadphoneReceiver;
import com.vr.thredivplayer.PlayerTools.MediaUtils;
import com.vr.thredivplayer.PlayerTools.PlayerPreferences;
import com.vr.thredivplayer.PlayerTools.SubtitleSettingsDialog;
import com.vr.thredivplayer.PlayerTools.VideoGestureListener;
import com.vr.thredivplayer.PlayerTools.VideoPlayerDialogs;
import com.vr.thredivplayer.R;
import com.vr.thredivplayer.Renderer.DisplayMode;
import com.vr.thredivplayer.Renderer.VideoSurface;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is its own timed-text listener for subtitles, its own click listener for every view
 * registered in setClickListeners, and its own change listener for all three seek bars; each
 * callback dispatches on the view id.
 */
public class VideoActivity extends AppCompatActivity implements MediaPlayer.OnTimedTextListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    // Current scaling mode of the video surface and the modes it cycles through
    private int screenMode =0;
    /**
     * screenMode always holds one of these three values. Outside VR the screen-size button
     * alternates Fit and Stretch; in VR it runs Fit, VrFit, Stretch and back to Fit.
     */
    private int screenModeFit =0;
    private int screenModeStretch=1;
    private int screenModeVrFit =2;
    /**
     * touchDown is where the finger went down and decides the gesture direction; touchLast is
     * where the last brightness or volume step was applied, so steps add up along one drag.
     */
    float touchDownY = 0, touchDownX = 0;
    float touchLastY = 0,touchLastX = 0;
    /**
     * Counts ACTION_MOVE events since the last ACTION_UP; gesture handling only starts once it
     * reaches 2.
     */
    int gestureCount = 0;
    int maxVolume = 0;
    /**
     * These two flags make the direction stick for one touch: once a vertical adjust or a
     * horizontal seek starts, the other branch stays blocked until ACTION_UP clears both.
     */
    boolean seekGestureActive = false, adjustGestureActive = false;
    /**
     * True while the rotate option has forced portrait; false means sensor landscape, which
     * loadVideo restores.
     */
    boolean isScreenLockedOrientation = false;
    /**
     * controlsVisible follows toggleControls. brightnessOverlayActive is set by both the
     * brightness and the volume drag, so ACTION_UP knows a slider must be hidden.
     */
    boolean controlsVisible = false, brightnessOverlayActive = false;
    boolean seekOverlayActive = false;

    /**
     * Read from system settings at startup and written back in onPause and onBackPressed; onResume
     * switches the system to manual mode.
     */
    int originalBrightnessMode = 0;
    /**
     * brightnessLevel moves in steps of 15 on a 0 to 255 scale. brightnessStep is the vertical
     * drag in pixels per step, screenHeight / 23; a 1080 px tall screen gives 46 px.
     */
    int brightnessLevel = 0;
    int brightnessStep = 0;
    /**
     * volumeLevel is a STREAM_MUSIC index. volumeStep is screenHeight / (maxVolume + 6); with 1080
     * px and a maximum of 15 that is 1080 / 21 = 51 px per step.
     */
    int volumeLevel = 0;
    int volumeStep = 0;



    FrameLayout videoContainer;
    VideoSurface videoSurface;
    MediaPlayer mediaPlayer;
    Runnable progressUpdater;
    Handler progressHandler;
    GestureDetector gestureDetector;
    VideoGestureListener gestureListener;
    SubtitleSettingsDialog subtitleStyler;
    AspectRatioLayout videoScaler;
    VideoPlayerDialogs playbackMenus;
    AudioManager audioManager;

    /**
     * True while the subtitle views are shown and this activity is set as the timed-text listener.
     */
    boolean subtitleEnabled = false;
    /**
     * isLocked comes from the lock button, lockedOutOfTries from the advance-lock option. Either
     * one blocks the controls, the back key and vertical gestures, and tapping lockedFrame clears
     * both.
     */
    boolean isLocked  = false;
    boolean moreOptionsShowing = false;
    /**
     * Set after a screen-size change so the next hideControlsTask run hides only that label
     * instead of every control.
     */
    boolean progressOverlayVisible = false;
    boolean lockedOutOfTries = false;
    /**
     * True when started with ACTION_VIEW. The timer button then toggles VR mode, the timer moves
     * into the popup menu and no playback state is saved.
     */
    boolean launchedExternally = false;
    int videoWidth;
    int videoHeight;
    int screenWidth;
    int screenHeight;
    /**
     * sortValue picks the query in readIntentExtras; videoPosition is the row index in videoCursor
     * used for previous and next.
     */
    int sortValue;
    int videoPosition;



    /**
     * resumeDuration is both the start position, when isResumeVideo is set, and the current
     * position written by the progress loop every second.
     */
    boolean isResumeVideo = false;
    int resumeDuration;

    String videoName;
    String folderName;

    String videoPath;
    /**
     * The path whose extension is swapped for .srt when looking for subtitles. It falls back to
     * videoPath, and loadVideo empties it so each new video is searched beside itself.
     */
    String subtitleSearchPath;
    /**
     * Rows come from the database or, for external launches, from the content resolver; the cursor
     * stays open for navigation and is closed in onDestroy.
     */
    Cursor videoCursor;
    VideoDatabaseHelper db;

    String subtitleLanguage = "";




    FrameLayout toolbarFrame,lockedFrame;
    ImageView screenshotPreview;
    SeekBar brightnessSeekBar;
    SeekBar volumeSeekBar;


    LinearLayout toolbarLayout, subtitleControlsLayout, videoControlsLayout,
    videoSeekBarControlsLayout,actionControllerLayout,seekBarProgressLayout;

    TextView toolbarName, subtitleText1, subtitleText2;
    TextView endTimeText, startTimeText, seekBarProgressText;
    SeekBar videoSeekBar;


    ImageView backButton, timerButton, multipleAudioButton,subtitleButton,moreOptionsButton,
            lockScreenButton,previousVideoButton,playButton,nextVideoButton,screenSizeButton,seekBarProgressImage;



    /**
     * Besides binding views, this reads the screen size and creates the MediaPlayer, gesture
     * detector, subtitle styler and dialog helper. Every later setup step uses these fields, so
     * setup calls it first.
     */
    private void findViews(){
        videoContainer = (FrameLayout) findViewById(R.id.frameLayout);
        toolbarFrame = (FrameLayout) findViewById(R.id.toolbar);
        toolbarLayout = (LinearLayout) findViewById(R.id.toolbarLayout);
        backButton = (ImageView) findViewById(R.id.backPressed);
        toolbarName = (TextView) findViewById(R.id.toolbarName);
        timerButton = (ImageView) findViewById(R.id.timer);
        multipleAudioButton = (ImageView) findViewById(R.id.multipleAudio);
        subtitleButton = (ImageView) findViewById(R.id.subtitle);
        moreOptionsButton = (ImageView) findViewById(R.id.moreOptions);
        brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
        volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);
        screenshotPreview = (ImageView) findViewById(R.id.screenshotPreview);
        subtitleControlsLayout = (LinearLayout) findViewById(R.id.subtitleControlsLayout);
        subtitleText1 = (TextView) findViewById(R.id.subtitleText1);
        subtitleText2 = (TextView) findViewById(R.id.subtitleText2);
        videoControlsLayout = (LinearLayout) findViewById(R.id.videoControlsLayout);
        videoSeekBarControlsLayout = (LinearLayout) findViewById(R.id.videoSeekBarControlsLayout);
        startTimeText = (TextView) findViewById(R.id.startTime);
        videoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
        endTimeText = (TextView) findViewById(R.id.endTime);
        actionControllerLayout = (LinearLayout) findViewById(R.id.actionControllerLayout);
        lockScreenButton = (ImageView) findViewById(R.id.lockScreen);
        previousVideoButton = (ImageView) findViewById(R.id.previousVideo);
        playButton = (ImageView) findViewById(R.id.play);
        nextVideoButton = (ImageView) findViewById(R.id.nextVideo);
        screenSizeButton = (ImageView) findViewById(R.id.screenSize);
        seekBarProgressLayout = (LinearLayout) findViewById(R.id.seekBarProgressLayout);
        seekBarProgressImage = (ImageView) findViewById(R.id.seekBarProgressImage);
        seekBarProgressText = (TextView) findViewById(R.id.seekBarProgress);
        lockedFrame = (FrameLayout) findViewById(R.id.lockedFrameLayout);

        // Real display size, system bars included, since the window runs full screen.
        Point size = getScreenSize();
        screenWidth = size.x;
        screenHeight = size.y;

        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        gestureListener = new VideoGestureListener();
        gestureListener.setActivity(this);
        gestureDetector = new GestureDetector(this,gestureListener);
        // The styler gets screenHeight and both subtitle views, so it must be built after the size
        // is read.
        subtitleStyler = new SubtitleSettingsDialog(this,screenHeight,subtitleText1,subtitleText2,subtitleControlsLayout);
        videoContainer.setKeepScreenOn(true);

        playbackMenus= new VideoPlayerDialogs();
        playbackMenus.setActivity(this);

    }

    /**
     * Starts the one-second progress loop and creates hideControlsTask. That task hides only the
     * lock overlay when locked, only the mode label when progressOverlayVisible is set, and all
     * controls otherwise.
     */
    private void setupHandlers() {

        lockedFrame.setVisibility(View.GONE);
        hideControls();
        progressHandler = new Handler();
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                // Skips updates while the player reports no duration. At 30000 ms of a 90000 ms
                // video the right label reads minus the formatted 60000 ms.
                if (mediaPlayer.getDuration() > 0) {
                    videoSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    resumeDuration = mediaPlayer.getCurrentPosition();
                    startTimeText.setText(" " + MediaUtils.formatDuration(resumeDuration));
                    endTimeText.setText("-" + MediaUtils.formatDuration(mediaPlayer.getDuration() - resumeDuration) + " ");
                }
                // The task reposts itself, so it keeps running until releasePlayer, loadVideo or
                // onPause removes it.
                progressHandler.postDelayed(this, 1000);
            }
        };
        progressHandler.postDelayed(progressUpdater, 1000);


        controlsHandler = new Handler();
        hideControlsTask = new Runnable() {
            @Override
            public void run() {

                if(isLocked ||lockedOutOfTries) {
                    lockedFrame.setVisibility(View.GONE);
                }else{
                    if(progressOverlayVisible){
                        seekBarProgressLayout.setVisibility(View.GONE);
                        seekBarProgressImage.setVisibility(View.VISIBLE);
                        progressOverlayVisible = false;
                    }
                    else {
                        hideControls();
                    }
                }



            }
        };

    }

    /**
     * Pauses playback and shows a countdown in the progress label, then resumes when it ends. The
     * seconds become milliseconds with one tick per second, so 30 gives a 30000 ms timer.
     */
    public void startCountdown(int seconds){
        mediaPlayer.pause();
        hideControls();
        seekBarProgressLayout.setVisibility(View.VISIBLE);
        seekBarProgressImage.setVisibility(View.GONE);
        seekBarProgressText.setVisibility(View.VISIBLE);
        // Kept in a field so releasePlayer can cancel a running countdown.
        countdown = new CountDownTimer(seconds*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                seekBarProgressText.setText("Time Left: " + millisUntilFinished/1000 + " sec");
            }

            @Override
            public void onFinish() {
                // Seeks to the current position before starting, as the play button does when
                // subtitles are on.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_pause_circle);
                // Marks playback as active so onPause and onResume handle it again.
                wasPlaying = true;
                seekBarProgressLayout.setVisibility(View.GONE);
                seekBarProgressImage.setVisibility(View.VISIBLE);
                controlsVisible = false;
            }
        }.start();

    }

    /**
     * Public entry point for tap handling. It reapplies immersive mode on every call; when locked
     * it flashes the lock overlay for one second instead of toggling the controls.
     */
    public void toggleControls(){
        hideSystemUi();
        if(!isLocked && !lockedOutOfTries){
            if(controlsVisible){
                toolbarFrame.setVisibility(View.GONE);
                videoControlsLayout.setVisibility(View.GONE);
                controlsVisible = false;
            }else {
                showControls();
                // The seek gesture may have hidden the action buttons, so they are shown again
                // together with the controls.
                actionControllerLayout.setVisibility(View.VISIBLE);
                controlsVisible = true;
            }
        }else{
            lockedFrame.setVisibility(View.VISIBLE);
            controlsHandler.removeCallbacks(hideControlsTask);
            controlsHandler.postDelayed(hideControlsTask,1000);
        }
    }

    private void showControls(){
        toolbarFrame.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        videoControlsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides both sliders and the progress label. It leaves actionControllerLayout and
     * lockedFrame as they are.
     */
    private void hideControls(){
        brightnessSeekBar.setVisibility(View.GONE);
        volumeSeekBar.setVisibility(View.GONE);
        videoControlsLayout.setVisibility(View.GONE);
        toolbarFrame.setVisibility(View.GONE);
        seekBarProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the list context from the launching intent; sort_val defaults to 1 and position to 0.
     * Values 1 to 4 sort one folder by name, size, date or length, 5 lists all videos, 6 the long
     * ones, and any other value treats folder_name as a search term.
     */
    private void readIntentExtras() {
        Intent videoIntent = getIntent();
        folderName = videoIntent.getStringExtra("folder_name");
        sortValue = videoIntent.getIntExtra("sort_val",1);
        videoPosition = videoIntent.getIntExtra("position",0);
        isVRMode = videoIntent.getBooleanExtra("isVRMode",false);
        subtitleSearchPath = videoIntent.getStringExtra("addSubPath");
        isResumeVideo = videoIntent.getBooleanExtra("isResumeVideo",false);
        // resumeVideoDuration is only read when the flag is set; otherwise resumeDuration stays 0.
        if(isResumeVideo){
            resumeDuration = videoIntent.getIntExtra("resumeVideoDuration",0);
        }

        // The helper stays open for the activity's lifetime and is closed in onDestroy.
        db = new VideoDatabaseHelper(this);
        db.open();
        if(sortValue == 1){
            videoCursor = db.getVideosInFolder(folderName,"name");
        }else if(sortValue == 2){
            videoCursor = db.getVideosInFolder(folderName, "size");
        }else if(sortValue == 3){
            videoCursor = db.getVideosInFolder(folderName, "date");
        }else if(sortValue == 4){
            videoCursor = db.getVideosInFolder(folderName, "length");
        }else if(sortValue == 5){
            videoCursor = db.getAllVideos();
        }else if(sortValue == 6){
            videoCursor = db.getLongVideos();
        }else{
            videoCursor = db.searchVideos(folderName);
        }

        // Must run after findViews, because it writes into the toolbar title and the end-time
        // label.
        updateVideoInfo();

    }

    /**
     * Moves the cursor to videoPosition and reads the path, name and length columns. Callers keep
     * videoPosition within 0 to count - 1; the length shown here is replaced by the remaining time
     * once the progress loop runs.
     */
    private void updateVideoInfo(){
        videoCursor.moveToPosition(videoPosition);
        videoPath = videoCursor.getString(videoCursor.getColumnIndex("path"));
        videoName = videoCursor.getString(videoCursor.getColumnIndex("name"));
        // An explicit subtitle path from the intent wins; otherwise the video's own path is used.
        if(subtitleSearchPath == null || subtitleSearchPath.isEmpty()){
            subtitleSearchPath = videoPath;
        }
        toolbarName.setText(videoName);
        endTimeText.setText(MediaUtils.formatDuration(videoCursor.getLong(videoCursor.getColumnIndex("length"))));
    }

    /**
     * Uses a single-row query on the intent URI: index 0 is the display name, 1 the DATA column
     * used as the file path for the player, and 2 the duration. If no row comes back it shows a
     * message and finishes.
     */
    private void loadFromUri(){
        Intent intent = getIntent();
        Uri uri = intent.getData();
        String[] proj = {OpenableColumns.DISPLAY_NAME,MediaStore.Images.Media.DATA,MediaStore.Video.Media.DURATION};
        videoCursor = getContentResolver().query(uri,proj,null,null,null);
        if(videoCursor != null && videoCursor.moveToFirst()){
            videoName = videoCursor.getString(videoCursor.getColumnIndex(proj[0]));
            videoPath = videoCursor.getString(videoCursor.getColumnIndex(proj[1]));
        }else{
             Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Log.d("CursorCount","CursorCount = "+videoCursor.getCount());

        if(subtitleSearchPath == null || subtitleSearchPath.isEmpty()){
            subtitleSearchPath = videoPath;
        }
        toolbarName.setText(videoName);
        // Switches the icon to match the VR toggle role this button has for external launches.
        timerButton.setImageResource(R.drawable.vr_icon);
        endTimeText.setText(MediaUtils.formatDuration(videoCursor.getLong(videoCursor.getColumnIndex(proj[2]))));
    }

    /**
     * Builds a fresh popup on each call and uses moreOptionsShowing to decide between showing it
     * and, on a second tap, only resetting the flag. Every menu action dismisses the popup and
     * clears the flag before it runs.
     */
    public void moreOptionPopup(View view){
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.dialog_moreoptions, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the window
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        if(!moreOptionsShowing){
        TextView rotateOptionTextView = (TextView) popupView.findViewById(R.id.rotate);
        TextView subtitleSettingsTextView = (TextView) popupView.findViewById(R.id.subSettings);
        TextView screenshotTextView = (TextView) popupView.findViewById(R.id.screenshot);
        TextView advanceLockTextView = (TextView) popupView.findViewById(R.id.advanceLock);
        TextView timerPopupTextView = (TextView) popupView.findViewById(R.id.timerPopup);

            // Shown only for external launches, where the toolbar button toggles VR instead of
            // opening the timer.
            if(launchedExternally) {
                timerPopupTextView.setVisibility(View.VISIBLE);
                timerPopupTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        moreOptionsShowing = false;
                        playbackMenus.showTimerDialog(VideoActivity.this);
                    }
                });
            }

        // Rotation is not offered in VR mode.
        if(isVRMode) rotateOptionTextView.setVisibility(View.GONE);

        rotateOptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                moreOptionsShowing = false;

                // Alternates between sensor landscape and forced portrait, then reads the screen
                // size again and refits the surface, which resets the mode to Fit.
                if(isScreenLockedOrientation){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    isScreenLockedOrientation = false;
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isScreenLockedOrientation = true;
                }

                Point size = getScreenSize();
                screenWidth = size.x;
                screenHeight = size.y;
                videoScaler.fitSize(videoSurface,screenWidth,screenHeight,isVRMode,isScreenLockedOrientation);
                screenMode = screenModeFit;
            }
        });

        subtitleSettingsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                moreOptionsShowing = false;
                subtitleStyler.show(isVRMode);
            }
        });

        screenshotTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                moreOptionsShowing = false;
                // Pauses first so the captured frame matches the current position, and sets the
                // play icon to reflect the pause.
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.ic_play_circle);
                playbackMenus.captureFrame(VideoActivity.this,videoPath,mediaPlayer,screenshotPreview);
            }
        });


        advanceLockTextView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Advance-lock uses are counted in preferences and limited to 3. From a stored
                // count of 0 the count becomes 1 and the toast reads "2 try remaining"; at 3
                // nothing locks.
                PlayerPreferences prefs = new PlayerPreferences(VideoActivity.this);
                prefs.loadPrefs();
                int lockCount = prefs.getAdvanceLockCount();
                if(lockCount != 3) {

                    prefs.startEdit();
                    prefs.setAdvanceLockCount(++lockCount);
                    prefs.commit();

                    // If the advance lock is already active, a tap still uses up a try but only
                    // shows the toast.
                    if(!lockedOutOfTries){
                        popupWindow.dismiss();
                        moreOptionsShowing = false;
                        lockedOutOfTries = true;
                        hideControls();
                        lockedFrame.setVisibility(View.VISIBLE);
                        controlsHandler.removeCallbacks(hideControlsTask);
                        // The lock overlay hides itself after 1.5 seconds; a later tap shows it
                        // again through toggleControls.
                        controlsHandler.postDelayed(hideControlsTask,1500);
                    }
                    Toast.makeText(VideoActivity.this,(3-lockCount) + " try remaining", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(VideoActivity.this,"No tries remaining", Toast.LENGTH_SHORT).show();

                }

            }



        });
        popupWindow.showAsDropDown(view);
        moreOptionsShowing = true;
    }else{
            popupWindow.dismiss();
            moreOptionsShowing = false;
        }
    }

    /**
     * Records whether playback should be running, so onPause and onResume only pause and restart
     * when it was. Only the pause button and nothing else sets it false.
     */
    boolean wasPlaying = true;
    CountDownTimer countdown;

    /**
     * Stops the progress loop, cancels any countdown, drops audio focus, then stops and releases
     * the player. Nulling the field makes a second call do nothing and lets the lifecycle methods
     * skip player work.
     */
    private void releasePlayer(){
        if (mediaPlayer != null) {
            progressHandler.removeCallbacks(progressUpdater);
            if (countdown != null) countdown.cancel();
            abandonAudioFocus();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Switches to the entry at videoPosition, which the caller has already changed. It resets
     * subtitle and resume state and the labels, reads the new row, prepares the player, restarts
     * the loop, reattaches the surface, restores landscape, reapplies the scale mode and searches
     * for subtitles.
     */
    private void loadVideo(){
        // reset returns the player to its idle state so preparePlayer can set a new data source.
        mediaPlayer.reset();
        // Cleared so findSubtitleFile decides again for the new video.
        hasSubtitleFile = false;
        if (subtitleEnabled) {
            subtitleText1.setVisibility(View.GONE);
            if(isVRMode) subtitleText2.setVisibility(View.GONE);
            subtitleEnabled = false;
            subtitleButton.setImageResource(R.drawable.sub_off);
            mediaPlayer.setOnTimedTextListener(null);
        }
        // Without this, preparePlayer would seek the new video to the old resume position.
        isResumeVideo = false;

        // Emptied so updateVideoInfo replaces it with the new video's path.
        subtitleSearchPath = "";
        abandonAudioFocus();
        progressHandler.removeCallbacks(progressUpdater);
        startTimeText.setText("00:00");
        endTimeText.setText("00:00");
        videoSeekBar.setProgress(0);
        playButton.setImageResource(R.drawable.ic_pause_circle);
        updateVideoInfo();
        preparePlayer();
        progressHandler.postDelayed(progressUpdater, 1000);
        // preparePlayer has just rebuilt videoScaler for the new video's size, so the scaling
        // calls below use the new dimensions.
        videoContainer.removeAllViews();
        videoContainer.addView(videoSurface);

        // A forced portrait from the rotate option is undone and the screen size read again.
        if(isScreenLockedOrientation){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            isScreenLockedOrientation = false;
            Point size = getScreenSize();
            screenWidth = size.x;
            screenHeight = size.y;
        }
        // VR playback keeps its chosen mode; outside VR the video always goes back to Fit.
        if(isVRMode){
            if(screenMode == screenModeStretch){
                videoScaler.setHalfHeight(videoSurface,screenWidth,screenHeight);
            }else if(screenMode == screenModeFit){
                videoScaler.fitSize(videoSurface,screenWidth,screenHeight,isVRMode,isScreenLockedOrientation);
            }else if(screenMode == screenModeVrFit){
                videoScaler.setSize(videoSurface,screenWidth,screenHeight);
            }
        }else{
            videoScaler.fitSize(videoSurface,screenWidth,screenHeight,isVRMode,isScreenLockedOrientation);
            screenMode = screenModeFit;
        }
        findSubtitleFile();
    }

    /**
     * Writes the whole resume state in one edit. resumeDuration is the position from the last
     * progress tick, so it can lag playback by up to a second.
     */
    private void savePlaybackState(){
        PlayerPreferences prefs = new PlayerPreferences(this);
        prefs.startEdit();
        prefs.setFirstTime(false);
        prefs.setMode(isVRMode);
        prefs.setVideoName(videoName);
        prefs.setVideoPath(videoPath);
        prefs.setFolderName(folderName);
        prefs.setSortValue(sortValue);
        prefs.setPosition(videoPosition);
        prefs.setVideoDuration(resumeDuration);
        prefs.setLastSubPath(subtitleLanguage);
        prefs.set360Video(false);
        prefs.commit();
    }

    /**
     * Comes from the intent and is toggled by the timer button for external launches. When true,
     * the second subtitle view mirrors the first.
     */
    boolean isVRMode = false;

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.backPressed:
                onBackPressed();
                break;
            case R.id.timer:
                // For externally opened videos this button toggles VR mode instead of the timer
                if(launchedExternally) {
                    // Switching on VR with subtitles showing makes the second view visible and
                    // restyles both for VR.
                    if (!isVRMode) {
                        isVRMode = true;

                        if (subtitleEnabled) {
                            subtitleText2.setVisibility(View.VISIBLE);
                            subtitleStyler.apply(isVRMode);
                        }

                    } else {
                        isVRMode = false;

                        if (subtitleEnabled) {
                            subtitleText2.setVisibility(View.GONE);
                        }
                    }

                    // The renderer mode is set globally before the surface is refit, and the scale
                    // mode goes back to Fit.
                    DisplayMode.setVrMode(isVRMode);

                    videoScaler.fitSize(videoSurface,screenWidth,screenHeight,isVRMode,isScreenLockedOrientation);
                    screenMode = screenModeFit;
                }else{
                    playbackMenus.showTimerDialog(this);
                }
                break;
            case R.id.multipleAudio:
                playbackMenus.showAudioTrackDialog(this,mediaPlayer,screenWidth);
                break;
            case R.id.subtitle:
                // Turning subtitles on calls refreshSubtitles, which switches them back off with a
                // message when no .srt file was found.
                if(subtitleEnabled){
                    subtitleButton.setImageResource(R.drawable.sub_off);
                    subtitleEnabled = false;
                    subtitleText1.setVisibility(View.GONE);
                    if(isVRMode) subtitleText2.setVisibility(View.GONE);
                }else{
                    subtitleButton.setImageResource(R.drawable.sub_on);
                    subtitleEnabled = true;
                    subtitleText1.setVisibility(View.VISIBLE);
                    if(isVRMode) subtitleText2.setVisibility(View.VISIBLE);
                    subtitleStyler.apply(isVRMode);
                    refreshSubtitles();
                }

                break;
            case R.id.moreOptions:
                moreOptionPopup(v);
                break;
            case R.id.previousVideo:
                // Restart the current video unless it has just started
                if(resumeDuration < 2500){
                    if (videoPosition != 0) {
                        videoPosition--;
                        loadVideo();
                    } else
                        Toast.makeText(VideoActivity.this, "First Video", Toast.LENGTH_SHORT).show();
                }else{
                    mediaPlayer.seekTo(0);
                }

                break;
            case R.id.lockedFrameLayout:
                // Clears both lock flags at once and brings the controls back.
                if(isLocked || lockedOutOfTries) {
                    controlsHandler.removeCallbacks(hideControlsTask);
                    lockedFrame.setVisibility(View.GONE);
                    showControls();
                    isLocked = false;
                    lockedOutOfTries = false;
                }
                break;
            case R.id.screenshotPreview:
                screenshotPreview.setVisibility(View.GONE);
                break;
            case R.id.lockScreen:
                // Locks only once; the overlay hides after 1.5 seconds.
                if(!isLocked) {
                    isLocked = true;
                    hideControls();
                    lockedFrame.setVisibility(View.VISIBLE);
                    controlsHandler.removeCallbacks(hideControlsTask);
                    controlsHandler.postDelayed(hideControlsTask,1500);
                }

                break;
            case R.id.play:
                // Pausing drops audio focus and clears wasPlaying so onResume will not restart
                // playback. Starting again reattaches the timed-text listener after a seek to the
                // current position when subtitles are on.
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play_circle);
                    mediaPlayer.pause();
                    abandonAudioFocus();
                    wasPlaying = false;
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_circle);
                    if (subtitleEnabled) {
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                        mediaPlayer.setOnTimedTextListener(this);
                    }

                    mediaPlayer.start();
                    requestAudioFocus();
                    wasPlaying = true;
                }
                break;
            case R.id.nextVideo:
                // The last valid index is count - 1: with 5 rows, position 4 shows "Last Video"
                // instead of advancing.
                if(videoPosition < videoCursor.getCount() -1) {
                    videoPosition++;
                    loadVideo();
                } else
                    Toast.makeText(VideoActivity.this, "Last Video", Toast.LENGTH_SHORT).show();
                break;
            // Shows the new mode's name in the progress label and sets progressOverlayVisible, so
            // hideControlsTask clears only that label after one second. Entering VrFit uses
            // setSize, entering Stretch from VrFit uses setHalfHeight, and returning to Fit uses
            // fitSize.
            case R.id.screenSize:
                controlsHandler.removeCallbacks(hideControlsTask);
                seekBarProgressLayout.setVisibility(View.VISIBLE);
                seekBarProgressImage.setVisibility(View.GONE);
                seekBarProgressText.setVisibility(View.VISIBLE);
                if(screenMode == screenModeStretch){
                    seekBarProgressText.setText("BEST FIT");
                    screenMode = screenModeFit;
                    videoScaler.fitSize(videoSurface,screenWidth,screenHeight,isVRMode,isScreenLockedOrientation);

                }else if(screenMode == screenModeFit){
                    seekBarProgressText.setText("STRETCH");
                    if(isVRMode) screenMode = screenModeVrFit;
                    else screenMode = screenModeStretch;
                    videoScaler.setSize(videoSurface, screenWidth, screenHeight);
                }else if(screenMode == screenModeVrFit){
                    seekBarProgressText.setText("VR BEST FIT");
                    screenMode = screenModeStretch;
                    videoScaler.setHalfHeight(videoSurface, screenWidth, screenHeight);
                }
                progressOverlayVisible = true;
                controlsHandler.postDelayed(hideControlsTask,1000);
                break;

        }
    }

    /**
     * API 17 and up use getRealSize. API 16 calls the raw width and height methods by reflection;
     * if that throws, the trace is printed and the point may stay partly or fully 0. Older
     * versions get a 0 by 0 point.
     */
    private Point getScreenSize(){
        WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point size = new Point();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            d.getRealSize(size);
        }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN){
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }


    /**
     * Sets the full-screen and immersive flags before setContentView. On API 23 and up without
     * write-settings permission it opens the settings screen but still runs setup at once;
     * canWriteSettings then gates every brightness-mode write.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_video);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                requestWriteSettingsPermission();
                setup();
            }else{
                canWriteSettings = true;
                setup();
            }
        } else {
            canWriteSettings = true;
            setup();
        }
    }


    /**
     * Static, so a grant seen by one instance holds for later ones in the same process.
     */
    static boolean canWriteSettings = false;

    @TargetApi(Build.VERSION_CODES.M)
    private void requestWriteSettingsPermission() {
        // Request code 1 is matched in onActivityResult.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1);

    }

    /**
     * After the settings screen returns, permission is checked again; if it is still denied the
     * user gets a message and a runtime request, whose answer arrives in
     * onRequestPermissionsResult with the same code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (Settings.System.canWrite(this)) {
                canWriteSettings = true;
            } else {
                Toast.makeText(this, "Allow permission to change brightness", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // Only the first result is checked because a single permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                canWriteSettings = true;
            }
        }

    }

    /**
     * Set by findSubtitleFile and cleared by loadVideo.
     */
    boolean hasSubtitleFile = false;
    /**
     * Clears any shown text first. Without a found file it reverts the toggle to off; otherwise
     * loadSubtitle attaches subtitlePath.
     */
    private void refreshSubtitles(){
        subtitleText1.setText("");
        subtitleText2.setText("");
        if(!hasSubtitleFile){
            Toast.makeText(this, "Subtitle Not Found", Toast.LENGTH_SHORT).show();
            subtitleText1.setVisibility(View.GONE);
            if(isVRMode) subtitleText2.setVisibility(View.GONE);
            subtitleEnabled = false;
            subtitleButton.setImageResource(R.drawable.sub_off);
        }else{
            loadSubtitle(subtitlePath);
        }
    }

    /**
     * Sets the source and prepares synchronously, then counts the track indices whose type is
     * audio and warns when there are none. Any exception is logged and reported as a corrupt file.
     * The completion listener advances to the next row, or on the last row releases and finishes.
     */
    private void preparePlayer(){
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
            ArrayList<Integer> audioTracks = new ArrayList<>();

            for(int i =0;i<trackInfo.length;i++){
                int type = trackInfo[i].getTrackType();
                if(type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO){
                    audioTracks.add(i);
                }
            }

            if(audioTracks.size() == 0) Toast.makeText(this, "Audio Not Supported", Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("VideoInfo","VideoPath = "+videoPath);
            Log.d("VideoInfo","VideoError = "+ex.toString());
            Toast.makeText(this, "Corrupt Video File", Toast.LENGTH_SHORT).show();
        }


        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek bar's maximum is the duration in milliseconds, so its progress values
                // are positions to seek to directly.
                videoSeekBar.setMax(mediaPlayer.getDuration());
                playButton.setImageResource(R.drawable.ic_pause_circle);
                mediaPlayer.start();
                requestAudioFocus();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(videoPosition < videoCursor.getCount() -1) {
                    videoPosition++;
                    loadVideo();
                }else{
                    releasePlayer();
                    finish();
                }
            }
        });
        // The scaler is rebuilt on every prepare so its aspect ratio matches the current video.
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        videoScaler = new AspectRatioLayout(videoWidth,videoHeight);

        // Only set for a resumed start; loadVideo clears the flag so later videos start from 0.
        if(isResumeVideo){
            mediaPlayer.seekTo(resumeDuration);
        }

    }

    HeadphoneReceiver headphoneReceiver;

    /**
     * One receiver instance is registered for both headset-plug and media-button broadcasts and is
     * given the player and play button. It is unregistered once in onDestroy.
     */
    private void registerHeadphoneReceiver(){
        headphoneReceiver = new HeadphoneReceiver();
        headphoneReceiver.setPlayer(mediaPlayer,playButton);
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headphoneReceiver, intentFilter);
        this.registerReceiver(headphoneReceiver, mediaFilter);
    }



    /**
     * Needs videoScaler, so it must run after preparePlayer.
     */
    private void setupVideoSurface(){
        videoContainer.removeAllViews();
        videoSurface = new VideoSurface(this, mediaPlayer,isVRMode);
        videoContainer.addView(videoSurface);

        videoScaler.fitSize(videoSurface,screenWidth,screenHeight,isVRMode,isScreenLockedOrientation);
    }

    /**
     * Hooks all three seek bars to this activity and fills the sliders from the current stream
     * volume and system brightness. If reading brightness settings throws, the trace is printed
     * and the fields keep their defaults.
     */
    private void setupVolumeAndBrightness(){
        videoSeekBar.setProgress(0);
        videoSeekBar.setOnSeekBarChangeListener(this);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeStep = screenHeight / (maxVolume + 6);
        volumeSeekBar.setProgress(volumeLevel);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setMax(255);
        try {
            originalBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            brightnessLevel = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        brightnessStep = screenHeight / 23;
        brightnessSeekBar.setProgress(brightnessLevel / 15);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * The order matters: views and player first, then the source, which sets videoPath, then the
     * receiver, which needs the player and play button, then prepare, which creates the scaler
     * used by setupVideoSurface.
     */
    private void setup(){
        findViews();
        setClickListeners();

        if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
            loadFromUri();
            launchedExternally = true;
        }else {
            readIntentExtras();
        }

        registerHeadphoneReceiver();
        preparePlayer();
        setupHandlers();
        setupVideoSurface();
        setupVolumeAndBrightness();
        // loadFromUri may already have called finish with no path found, so the subtitle search is
        // skipped then.
        if (!isFinishing()) findSubtitleFile();
    }

    private void setClickListeners(){
        actionControllerLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        multipleAudioButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        moreOptionsButton.setOnClickListener(this);
        lockScreenButton.setOnClickListener(this);
        previousVideoButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextVideoButton.setOnClickListener(this);
        screenSizeButton.setOnClickListener(this);
        screenshotPreview.setOnClickListener(this);
        lockedFrame.setOnClickListener(this);
    }

    /**
     * Set only when a matching .srt exists; loaded by refreshSubtitles.
     */
    String subtitlePath;

    // Looks for an .srt file with the same base name next to the video
    private void findSubtitleFile(){
        // Replaces the text after the last dot with .srt, so "/sdcard/Movies/clip.mp4" becomes
        // "/sdcard/Movies/clip.srt". A path with no dot leaves the result null and nothing is
        // found.
        String str = subtitleSearchPath;
        int extensionPos = -1;
        String sameNameSrtPath = null;

        if((extensionPos = str.lastIndexOf("."))>-1){
            sameNameSrtPath = str.substring(0, extensionPos) + ".srt";
        }

        System.out.println("Video Path" + sameNameSrtPath);

        if(sameNameSrtPath != null) {
            File subtitle = new File(sameNameSrtPath);
            // Only the file's existence is checked here; a bad file is caught later in
            // loadSubtitle.
            if(subtitle.exists()) {
                subtitlePath = sameNameSrtPath;
                hasSubtitleFile = true;
            }
        }

    }

    /**
     * From API 16 on it adds the file as a SubRip source, selects the first timed-text track,
     * registers the listener and shows the views. Any exception turns subtitles off with a
     * message. Below API 16 nothing happens.
     */
    private void loadSubtitle(String path){
        Log.d("SubTrack", " str = " + path);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mediaPlayer.addTimedTextSource(path, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);

                // Picks the first timed-text track in track order.
                int textTrackIndex = findTrackIndex(
                        MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mediaPlayer.getTrackInfo());

                if (textTrackIndex >= 0) {
                    mediaPlayer.selectTrack(textTrackIndex);
                    Log.d("SubTrack", " textTrackIndex = " + textTrackIndex);
                } else {
                    Log.w("test", "Cannot find text track!");
                }


                mediaPlayer.setOnTimedTextListener(this);
                subtitleButton.setImageResource(R.drawable.sub_on);

                subtitleEnabled = true;
                subtitleText1.setVisibility(View.VISIBLE);
                if(isVRMode) subtitleText2.setVisibility(View.VISIBLE);

            }
        }catch (Exception ex){
            Toast.makeText(this, "Corrupt Srt File", Toast.LENGTH_SHORT).show();
            mediaPlayer.setOnTimedTextListener(null);
            subtitleText1.setVisibility(View.GONE);
            if(isVRMode) subtitleText2.setVisibility(View.GONE);
            subtitleEnabled = false;
            subtitleButton.setImageResource(R.drawable.sub_off);


        }
    }

    /**
     * Linear scan that returns the first index whose type matches, or -1 when none does or the
     * array is empty.
     */
    private int findTrackIndex(int trackType,MediaPlayer.TrackInfo[] trackInfo){
        int trackIndex;
        for(trackIndex = 0; trackIndex<trackInfo.length; ++trackIndex){
            MediaPlayer.TrackInfo info = trackInfo[trackIndex];
            if(info.getTrackType() == trackType){
                return trackIndex;
            }
        }
        return -1;
    }

    /**
     * A null text clears the display; in VR mode the second view shows the same text.
     */
    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        if(text != null){
            String str = text.getText();
            Log.d("SubtitleText",""+str);
            subtitleText1.setText(str);
            if(isVRMode) subtitleText2.setText(str);
        }else{
            subtitleText1.setText("");
            if(isVRMode) subtitleText2.setText("");
        }

    }

    /**
     * The gesture detector sees every event first. Down, move and up then return true so later
     * events of the same touch keep arriving; other actions go to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // The last point starts at the down point, so the first step is measured from
                // where the finger landed.
                touchLastY = touchDownY;
                touchLastX = touchDownX;


                break;

            case MotionEvent.ACTION_MOVE:
                // The first move events are skipped before a gesture is recognised
                if(gestureCount >= 2 && !isLocked) {
                    float seekAmount;
                    // Positive values mean the finger moved up or left of the down point. The
                    // larger total displacement picks vertical adjust or horizontal seek.
                    float gestureAmountX = touchDownX - event.getX();
                    float gestureAmountY = touchDownY - event.getY();

                    if (Math.abs(gestureAmountY) > Math.abs(gestureAmountX)) {
                        if (!seekGestureActive && !lockedOutOfTries) {
                            adjustGestureActive = true;
                            // Measured since the last applied step. A step fires only when the
                            // drag reaches brightnessStep, and touchLastY then moves, so with a 46
                            // px step a 50 px upward drag adds 15.
                            seekAmount = touchLastY - event.getY();

                            // Left half of the screen adjusts brightness, right half the volume
                            if (touchDownX < screenWidth / 2) {
                                if (seekAmount >= brightnessStep && brightnessLevel <= 255) {
                                    touchLastY = event.getY();
                                    brightnessLevel += 15;
                                } else if (seekAmount <= -brightnessStep && brightnessLevel >= 0) {
                                    touchLastY = event.getY();
                                    brightnessLevel -= 15;
                                } else {
                                    seekBarProgressLayout.setVisibility(View.VISIBLE);
                                    seekBarProgressImage.setImageResource(R.drawable.ic_brightness);
                                    if(brightnessLevel < 0) seekBarProgressText.setText("0");
                                    if(brightnessLevel > 255) seekBarProgressText.setText("17");
                                }
                                // setProgress calls onProgressChanged, which writes the new system
                                // brightness and updates the overlay.
                                brightnessSeekBar.setVisibility(View.VISIBLE);
                                brightnessSeekBar.setProgress(brightnessLevel);
                                // The toolbar frame is shown for the slider, while its toolbar row
                                // stays hidden unless the controls were already visible.
                                toolbarFrame.setVisibility(View.VISIBLE);
                                if(!controlsVisible) toolbarLayout.setVisibility(View.GONE);
                                brightnessOverlayActive = true;


                            } else {
                                if (seekAmount >= volumeStep && volumeLevel <= maxVolume) {
                                    touchLastY = event.getY();
                                    volumeLevel++;
                                } else if (seekAmount <= -volumeStep && volumeLevel >= 0) {
                                    touchLastY = event.getY();
                                    volumeLevel--;
                                } else{
                                    seekBarProgressLayout.setVisibility(View.VISIBLE);
                                    seekBarProgressImage.setImageResource(R.drawable.ic_volume);
                                    if(volumeLevel < 0) seekBarProgressText.setText("0");
                                    if(volumeLevel > maxVolume) seekBarProgressText.setText(""+maxVolume);
                                }
                                // As with brightness, setProgress goes through onProgressChanged,
                                // which sets the stream volume.
                                volumeSeekBar.setProgress(volumeLevel);
                                volumeSeekBar.setVisibility(View.VISIBLE);
                                toolbarFrame.setVisibility(View.VISIBLE);
                                if(!controlsVisible) toolbarLayout.setVisibility(View.GONE);
                                // The volume branch uses the same flag, so ACTION_UP hides the
                                // volume slider as well.
                                brightnessOverlayActive = true;

                            }

                        }
                    }
                    // touchLastX is not moved during a drag, so seekAmount is the horizontal
                    // distance from the down point. Every move event under 50 seeks forward 500 ms
                    // and every one over 50 seeks back 500 ms; a finger 30 px right of the start
                    // gives -30 and goes forward.
                    if (Math.abs(gestureAmountY) < Math.abs(gestureAmountX) && !adjustGestureActive) {
                        seekGestureActive = true;
                        seekAmount = touchLastX - event.getX();
                        // No forward seek within 100 ms of the end and no backward seek within the
                        // first 100 ms.
                        if (seekAmount < 50 && mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration() - 100) {
                            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 500);
                        }
                        if (seekAmount > 50 && mediaPlayer.getCurrentPosition() > 100) {
                            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 500);
                        }
                        String str = "Time " + MediaUtils.formatDuration(mediaPlayer.getCurrentPosition());
                        startTimeText.setText(" " + MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                        endTimeText.setText("-" + MediaUtils.formatDuration(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) + " ");
                        seekBarProgressLayout.setVisibility(View.VISIBLE);
                        seekBarProgressImage.setVisibility(View.GONE);
                        // With the controls hidden or in advance lock, the control layout is shown
                        // without the action buttons, leaving only the seek row.
                        if(!controlsVisible || lockedOutOfTries){
                            videoControlsLayout.setVisibility(View.VISIBLE);
                            actionControllerLayout.setVisibility(View.GONE);
                        }
                        seekBarProgressText.setText(str);

                        seekOverlayActive = true;

                    }


                }else{
                    gestureCount++;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the finger resets the move count and both direction flags, so the next
                // touch decides its direction again.
                gestureCount = 0;

                seekGestureActive = false;
                adjustGestureActive = false;
                if (brightnessOverlayActive) {
                    brightnessOverlayActive = false;
                    seekBarProgressText.setText("");
                    if(!controlsVisible)
                        hideControls();
                    else {
                        volumeSeekBar.setVisibility(View.GONE);
                        brightnessSeekBar.setVisibility(View.GONE);
                        seekBarProgressLayout.setVisibility(View.GONE);
                    }

                }
                if(seekOverlayActive){
                    seekOverlayActive = false;
                    seekBarProgressText.setText("");
                    seekBarProgressImage.setVisibility(View.VISIBLE);
                    // Brings the action buttons back that the seek gesture hid, then hides the
                    // controls again if they were not already showing.
                    if(!controlsVisible || lockedOutOfTries){
                        actionControllerLayout.setVisibility(View.VISIBLE);
                        hideControls();
                    }

                    else
                        seekBarProgressLayout.setVisibility(View.GONE);
                }
                break;
            default:

                return super.onTouchEvent(event);
        }

            return true;

    }



    /**
     * Pauses and stops the loop only when playback was meant to be running. State is saved for
     * list launches, and the original brightness mode is restored when writes are allowed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mediaPlayer != null && wasPlaying) {
            progressHandler.removeCallbacks(progressUpdater);
            mediaPlayer.pause();
            abandonAudioFocus();
        }
        if (mediaPlayer != null && !launchedExternally)
            savePlaybackState();
        if (canWriteSettings)
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, originalBrightnessMode);
    }



    /**
     * Also runs right after onCreate, so a first start begins playback here when wasPlaying is
     * true. Manual brightness mode is set so slider values take effect.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mediaPlayer != null && wasPlaying) {
            progressHandler.postDelayed(progressUpdater, 1000);
            requestAudioFocus();
            if (subtitleEnabled) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.setOnTimedTextListener(this);
            }

            mediaPlayer.start();
            hideSystemUi();
        }
        if (canWriteSettings)
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * With a null listener the app gets no callbacks when focus changes.
     */
    private void requestAudioFocus(){
        audioManager.requestAudioFocus(null,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus(){
        audioManager.abandonAudioFocus(null);
    }

    /**
     * Shared by every transient overlay. Callers remove pending runs before posting so only one
     * hide is scheduled at a time.
     */
    Runnable hideControlsTask;
    Handler controlsHandler;

    /**
     * Saves state for list launches, releases the player, unregisters the receiver and closes the
     * cursor and database. releasePlayer does nothing if the player was already released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!launchedExternally) {
            savePlaybackState();
        }

        releasePlayer();
        unregisterReceiver(headphoneReceiver);
        if(videoCursor != null) videoCursor.close();
        if(db != null) db.close();

    }

    /**
     * Limited to API 19 and up, where the immersive-sticky flag exists.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * When unlocked, the superclass finishes the activity, then state is saved, the player
     * released and brightness mode restored. When locked, the key is swallowed and the lock
     * overlay flashes for one second.
     */
    @Override
    public void onBackPressed() {

        if(!isLocked && !lockedOutOfTries) {
            super.onBackPressed();
            if (!launchedExternally) {
                savePlaybackState();
            }

            releasePlayer();
            if (canWriteSettings)
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, originalBrightnessMode);
        }else{
            lockedFrame.setVisibility(View.VISIBLE);
            controlsHandler.removeCallbacks(hideControlsTask);
            controlsHandler.postDelayed(hideControlsTask,1000);
        }
    }

    /**
     * Handles all three bars by id. Brightness is rounded down to a multiple of 15, so 100 writes
     * 90 and labels "6"; a SecurityException finishes the activity. Volume passes the progress
     * straight through as the stream index. The video bar seeks only on user drags.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String str = null;
        int resourceId = 0;
        boolean show = false;
        switch(seekBar.getId()){
            case R.id.brightnessSeekBar :
                resourceId = R.drawable.ic_brightness;
                str = "" + progress / 15;
                try {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS,
                            progress / 15 * 15);

                }catch (SecurityException ex){
                    ex.printStackTrace();
                    Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
                show = true;
                break;
            case R.id.volumeSeekBar :
                resourceId = R.drawable.ic_volume;
                str = "" + progress;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                progress,0);
                show = true;
                break;
            case R.id.videoSeekBar:
                if(fromUser){
                    mediaPlayer.seekTo(progress);
                    str = "Time "+MediaUtils.formatDuration(mediaPlayer.getCurrentPosition());
                    startTimeText.setText(" "+ MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                    endTimeText.setText("-"+MediaUtils.formatDuration(mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition())+ " ");

                }
                break;

        }

        // Progress-loop updates to the video bar are neither from the user nor shown, so they
        // leave the overlay alone. For the video bar resourceId stays 0, which clears the icon.
        if(fromUser || show) {
            seekBarProgressImage.setImageResource(resourceId);
            seekBarProgressText.setText(str);
            seekBarProgressLayout.setVisibility(View.VISIBLE);
        }


    }
    /**
     * INVISIBLE keeps the buttons' space while the user drags the video bar.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBarProgressLayout.setVisibility(View.VISIBLE);
        if(seekBar.getId() == R.id.videoSeekBar){
            actionControllerLayout.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Hides the label on release and, for the video bar, brings the buttons back and clears the
     * time text.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBarProgressLayout.setVisibility(View.GONE);
        if(seekBar.getId() == R.id.videoSeekBar){
            actionControllerLayout.setVisibility(View.VISIBLE);
            seekBarProgressText.setText("");
        }

    }
}
