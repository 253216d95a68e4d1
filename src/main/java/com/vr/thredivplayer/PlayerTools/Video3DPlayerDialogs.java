/*
 * Builds the pop-up tools for the 3D video screen: a resume-timer prompt, an audio track chooser
 * and a frame capture. The capture saves the current frame as a PNG under the public Pictures
 * folder and registers it with MediaStore. getRealDisplaySize reports the display's full pixel
 * size. Dialog handlers call back into the Video3DActivity given to setActivity, so it must be set
 * before any button is clicked.
 */
package com.vr.thredivplayer.PlayerTools;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.vr.thredivplayer.Activities.Video3DActivity;
import com.vr.thredivplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Video3DPlayerDialogs {
    Video3DActivity activity;
    /**
     * Position in the audio-only track list, not a player track index, starting at the first audio
     * track. It is static, so it persists across dialogs and instances of this class.
     */
    private static int selectedTrack=0;

    public void showTimerDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_timer_value);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        final EditText timerInput = dialog.findViewById(R.id.timerEditText);
        timerInput.setText("10");
        dialog.findViewById(R.id.okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerInput.getText().toString().isEmpty()) {
                    Toast.makeText(context, "Empty Field", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only 10 is accepted. Any other number leaves the dialog open with a toast, and
                // 10 dismisses it and passes 10 to showResumeCountdown.
                if (Integer.parseInt(timerInput.getText().toString()) != 10) {
                    Toast.makeText(context, "Pro Feature: Default val 10", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    activity.hideSystemUi();
                    activity.showResumeCountdown(10);
                }
                if (timerInput.getText() == null) {
                    Toast.makeText(context, "Empty Field", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    public void showAudioTrackDialog(final Context context, final MediaPlayer player, int screenWidth) {
        // Any exception, for example from getTrackInfo, is only printed and no dialog appears.
        // Below API 16, where getTrackInfo does not exist, nothing happens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                MediaPlayer.TrackInfo[] trackInfo = player.getTrackInfo();
                final List<Integer> audioTrackIndexes = new ArrayList<>();

                // Collects the player indexes of audio tracks only. For tracks [video, audio,
                // audio, subtitle] the list is [1, 2], and radio button i maps to
                // audioTrackIndexes.get(i).
                for (int i=0; i < trackInfo.length; i++) {
                    if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        audioTrackIndexes.add(i);
                    }
                }

                Log.d("TrackSize", audioTrackIndexes.size() + "");

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_multiple_audio, null);
                final RadioGroup radioGroup = layout.findViewById(R.id.audioRadioGroup);
                final RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                radioParams.setMargins(0, 10, 0, 15);

                final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context).create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));

                dialog.setView(layout);
                dialog.show();

                // The window is sized after show() to half the screen width passed in, with height
                // wrapping the content.
                dialog.getWindow().setLayout(screenWidth/2, WindowManager.LayoutParams.WRAP_CONTENT);

                for (int i = 0; i < audioTrackIndexes.size(); i++) {

                    RadioButton radioButton = new RadioButton(context);
                    // Labels are 1-based, and the first audio track is marked as the default.
                    if (i==0){
                        radioButton.setText("Track "+(i+1)+" (Default)");
                    }else {
                        radioButton.setText("Track "+(i+1));
                    }
                    radioButton.setTextSize(16);
                    radioButton.setTextColor(context.getResources().getColor(R.color.white));
                    radioButton.setId(i);

                    // Pre-checks the last chosen position. If this video has fewer audio tracks
                    // than that, no button starts checked.
                    if (i==selectedTrack){
                        radioButton.setChecked(true);
                    }

                    final int finalI = i;
                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Stores the list position, then translates it to the player's real
                            // track index for selectTrack.
                            selectedTrack=finalI;
                            player.selectTrack(audioTrackIndexes.get(finalI));
                            activity.hideSystemUi();
                        }
                    });
                    radioGroup.addView(radioButton, radioParams);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void captureFrame(Context context,String videoPath, MediaPlayer player, ImageView coverImageView) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // videoPath is read as a local file path.
        retriever.setDataSource(videoPath);

        Bitmap bmFrame = null;

        File dir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + "VR Player Lite Pro");

        // mkdir creates only this last folder, not missing parents.
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The current time in milliseconds gives each capture a distinct name.
        File saveFile = new File(dir, "VRPlayer_" + Calendar.getInstance().getTimeInMillis() + ".png");


        // The player position is in milliseconds and getFrameAtTime takes microseconds, so 12,345
        // ms becomes 12,345,000. OPTION_CLOSEST_SYNC returns the nearest sync frame, which may not
        // be the exact frame on screen.
        bmFrame = retriever.getFrameAtTime(player.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

        try {
            // The bitmap is already extracted, so the retriever is released before the file is
            // written.
            retriever.release();
            FileOutputStream saveImg = new FileOutputStream(saveFile);
            try {
                // PNG is lossless, so the quality value 70 has no effect on the output.
                bmFrame.compress(Bitmap.CompressFormat.PNG, 70, saveImg);
                saveImg.flush();
            } finally {
                saveImg.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partial file is deleted and the method returns before the cover
            // view or MediaStore are touched.
            saveFile.delete();
            Toast.makeText(context,"Screenshot Not Saved",Toast.LENGTH_SHORT).show();
            return;
        }

        coverImageView.setVisibility(View.VISIBLE);
        coverImageView.setImageBitmap(bmFrame);

        Toast.makeText(context,"Image Saved to Gallery",Toast.LENGTH_SHORT).show();
        ContentValues image = new ContentValues();

        image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // DATA records the saved file's path so MediaStore indexes that file as an image.
        image.put(MediaStore.Images.Media.DATA, String.valueOf(saveFile));
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    public void setActivity(Video3DActivity activity) {
        this.activity=activity;
    }

    public Point getRealDisplaySize(Context context){
        Display display =((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size=new Point();

        // API 17 and up get the full size, including system bars, through getRealSize. Older
        // versions, or a failed lookup on API 16, leave the point at 0,0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            // getRawWidth/getRawHeight are hidden on API 16, so they are looked up by reflection
            Method mGetRawW;
            try {
                mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");

                size.x = (Integer) mGetRawW.invoke(display);
                size.y = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return size;
    }
}
