// Stand-in for the 360° video library (a renderer, not rebuilt here). It renders nothing: it keeps the
// display, interaction and projection modes and the pinch and anti-distortion switches it is given,
// hands the surface callback the view's holder surface so the player has an output, calls the tap
// listener when the view is tapped, and reports a motion mode as not supported on a device without
// a rotation vector sensor.
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.a.a.b.a_2;
import com.a.a.b.h;

public class k {

    // the callbacks are classes, not interfaces, so that a(findViewById(...)) can only mean the builder's a(View)
    public abstract static class g {
        public abstract void a(Surface surface);
    }

    public abstract static class f {
        public abstract void a(int mode);
    }

    public abstract static class e {
        public abstract void a(MotionEvent event);
    }

    private Context context;
    private int displayMode, interactiveMode, projectionMode;
    private boolean pinchEnabled, antiDistortionEnabled;
    private f notSupportListener;

    public static Builder c(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private k library = new k();
        private g surfaceListener;
        private e tapListener;

        Builder(Activity activity) {
            library.context = activity;
        }

        public Builder a(int displayMode) {
            library.displayMode = displayMode;
            return this;
        }

        public Builder b(int interactiveMode) {
            library.interactiveMode = interactiveMode;
            return this;
        }

        public Builder c(int projectionMode) {
            library.projectionMode = projectionMode;
            return this;
        }

        public Builder a(g surfaceListener) {
            this.surfaceListener = surfaceListener;
            return this;
        }

        public Builder a(f notSupportListener) {
            library.notSupportListener = notSupportListener;
            return this;
        }

        public Builder a(e tapListener) {
            this.tapListener = tapListener;
            return this;
        }

        public Builder a(h pinchConfig) {
            return this;
        }

        public Builder a(a_2 distortionConfig) {
            return this;
        }

        public Builder a(boolean pinchEnabled) {
            library.pinchEnabled = pinchEnabled;
            return this;
        }

        public Builder b(boolean antiDistortionEnabled) {
            library.antiDistortionEnabled = antiDistortionEnabled;
            return this;
        }

        public k a(View view) {
            if (tapListener != null) {
                final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {
                        tapListener.a(event);
                        return true;
                    }
                });
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return detector.onTouchEvent(event);
                    }
                });
            }
            if (surfaceListener != null) {
                surfaceListener.a(((SurfaceView) view).getHolder().getSurface());
            }
            library.checkMotionSupport();
            return library;
        }
    }

    private void checkMotionSupport() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (interactiveMode != 2 && notSupportListener != null
                && sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null) {
            notSupportListener.a(interactiveMode);
        }
    }

    public void a(boolean antiDistortionEnabled) {
        this.antiDistortionEnabled = antiDistortionEnabled;
    }

    public boolean a() {
        return antiDistortionEnabled;
    }

    public void c(boolean pinchEnabled) {
        this.pinchEnabled = pinchEnabled;
    }

    public boolean b() {
        return pinchEnabled;
    }

    public void c(Activity activity, int projectionMode) {
        this.projectionMode = projectionMode;
    }

    public void a(Activity activity, int interactiveMode) {
        this.interactiveMode = interactiveMode;
        checkMotionSupport();
    }

    public void b(Activity activity, int displayMode) {
        this.displayMode = displayMode;
    }

    // nothing renders, so the video size is not needed, and there is no rendering to resume, pause or end
    public void a(int videoWidth, int videoHeight) {
    }

    public void a(Context context) {
    }

    public void b(Context context) {
    }

    public void c() {
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getInteractiveMode() {
        return interactiveMode;
    }

    public int getProjectionMode() {
        return projectionMode;
    }
}
