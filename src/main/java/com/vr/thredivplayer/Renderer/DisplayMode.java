package com.vr.thredivplayer.Renderer;

/*
Whether the running VideoSurface draws each frame once, filling the view, or twice side by side (VR mode).
The renderer reads it on every frame.
 */
public class DisplayMode {

    /**
     * Volatile because the UI thread sets it while the GL thread reads it.
     */
    private static volatile boolean vrMode = false;

    public static void setVrMode(boolean mode) {
        vrMode = mode;
    }

    public static boolean isVrMode() {
        return vrMode;
    }
}
