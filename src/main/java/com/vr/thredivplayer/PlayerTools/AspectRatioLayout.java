package com.vr.thredivplayer.PlayerTools;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.ViewGroup;

public class AspectRatioLayout {

    public float aspectRatio;

    public AspectRatioLayout(int width, int height) {
        // Width over height as a float, so 1920x1080 gives about 1.78 and 1080x1920 about 0.56.
        aspectRatio = (float) width / height;
    }


    /*
    Sets the view to the width x and the height y given as parameters
     */
    public void setSize(GLSurfaceView view, int x, int y) {
        ViewGroup.LayoutParams parameters = view.getLayoutParams();
        parameters.width = x;
        parameters.height = y;
        view.setLayoutParams(parameters);
    }

    /*
    x and y = visible screen width and height, fitType = true if the video width has to fill the screen, fixed = true to skip setting a fixed surface size
     */
    public void fitSize(GLSurfaceView view, int x, int y, boolean fitType, boolean fixed) {
        Log.d("ScreenSize", "Width = " + x);
        Log.d("ScreenSize", "Height = " + y);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The video is proportionally wider than the screen, so width fills the screen and height
        // is derived. For example, 16:9 on a 1080x1920 screen gives 1080 x 607, because the cast
        // truncates 607.5.
        if (aspectRatio > ((float) x) / y) { //set video width equal to the screen's width.
            params.width = x;
            params.height = (int) (((float) x) / aspectRatio);
        } else {
            if (fitType) { //check if the video width has to be adjusted to screen's width.
                params.width = x;
            } else {
                // Height fills the screen and width follows the ratio. For example, 4:3 on a
                // 1920x1080 screen gives 1440 x 1080.
                params.width = (int) (aspectRatio * y);
            }
            params.height = y;
        }
        // Also sizes the surface buffer to match the layout size.
        if (!fixed) {
            view.getHolder().setFixedSize(params.width, params.height);
        }
        view.setLayoutParams(params);
    }

    public void setHalfHeight(GLSurfaceView view, int x, int y) {
        ViewGroup.LayoutParams parameters = view.getLayoutParams();
        parameters.width = x;
        parameters.height = y / 2;
        view.setLayoutParams(parameters);
    }
}
