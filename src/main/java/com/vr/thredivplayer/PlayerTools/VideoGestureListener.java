/*
 * Turns gestures on the video view into player actions: a single tap toggles the VideoActivity's
 * controls. setActivity must be called before the first tap.
 */
package com.vr.thredivplayer.PlayerTools;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.vr.thredivplayer.Activities.VideoActivity;

public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener{

    private VideoActivity activity;

    public void setActivity(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        activity.toggleControls();
        // Returning false reports the tap as not consumed.
        return false;
    }
}
