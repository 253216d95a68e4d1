/*
 * Draws decoded video frames with OpenGL ES 2.0. The MediaPlayer given to the constructor renders
 * into a SurfaceTexture bound to an external OES texture, and every frame is drawn as a
 * full-viewport quad. onSurfaceCreated builds the shader program and texture and hands the player
 * a Surface for them; onSurfaceChanged records the size; onDrawFrame latches the newest frame and
 * draws it once over the whole view, or in VR mode once per half. The VR choice is read from the
 * process-wide DisplayMode flag on every frame, so it can change without rebuilding the view.
 */
package com.vr.thredivplayer.Renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
Renders the player's frames: the MediaPlayer decodes into a SurfaceTexture behind an external OES texture,
which is drawn once filling the view, or in VR mode twice side by side, one per eye.
 */
public class VideoSurface extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Passes positions through unchanged. It applies the SurfaceTexture's transform matrix to the
     * texture coordinates, so the frame is sampled the way the decoder's output requires.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";

    /**
     * Samples through samplerExternalOES, which the GL_OES_EGL_image_external extension requires
     * for textures fed by a SurfaceTexture.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    // x, y, u, v of a quad that fills the viewport, as a triangle strip
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f
    };

    private MediaPlayer mediaPlayer;
    private SurfaceTexture surfaceTexture;
    private FloatBuffer quad;
    /**
     * Refilled from surfaceTexture on every frame, then uploaded as uTexMatrix.
     */
    private final float[] textureMatrix = new float[16];
    private int program, positionHandle, texCoordHandle, textureMatrixHandle;
    /**
     * Set in onSurfaceChanged and used to size the viewport, or to split it in VR mode.
     */
    private int surfaceWidth, surfaceHeight;

    public VideoSurface(Context context, MediaPlayer mediaPlayer, boolean vrMode) {
        super(context);
        this.mediaPlayer = mediaPlayer;
        // Sets a static flag, so it affects whichever VideoSurface is drawing, not only this one.
        DisplayMode.setVrMode(vrMode);
        // A direct buffer in native byte order, as glVertexAttribPointer needs: 16 floats × 4
        // bytes = 64 bytes. position(0) rewinds it after the put.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        // Must come before setRenderer, which starts the GL thread with the requested ES 2.0
        // context.
        setEGLContextClientVersion(2);
        setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        textureMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");

        int[] textures = new int[1];
        // One texture name, bound as an external OES texture, with linear filtering for both
        // minification and magnification.
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // the view is re-added for each video, which makes a new GL context: the old texture's consumer goes
        if (surfaceTexture != null) surfaceTexture.release();
        surfaceTexture = new SurfaceTexture(textures[0]);
        // The Surface is only a wrapper that hands the texture to the player. The SurfaceTexture
        // stays in the field because onDrawFrame reads frames from it.
        Surface surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
        surface.release();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Runs on the GL thread and latches the most recent decoded frame into the texture, so it
        // depends on onSurfaceCreated having set surfaceTexture.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(textureMatrix);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(textureMatrixHandle, 1, false, textureMatrix, 0);
        // The stride is 16 bytes, i.e. 4 floats per vertex. Offset 0 gives x, y and offset 2
        // floats gives u, v from the same buffer.
        quad.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionHandle);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        if (DisplayMode.isVrMode()) {
            // Example: a 1920-wide view gives eyeWidth 960, so the left copy is drawn at x 0 and
            // the right at x 960. With an odd width such as 1081, both halves are 540 wide and the
            // last column keeps the clear color.
            int eyeWidth = surfaceWidth / 2;
            GLES20.glViewport(0, 0, eyeWidth, surfaceHeight);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glViewport(eyeWidth, 0, eyeWidth, surfaceHeight);
        } else {
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        }
        // Shared final draw: the right eye in VR mode, the whole view otherwise.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
