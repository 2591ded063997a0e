/*
 * Draws Android bitmaps onto a Surface through OpenGL ES 2.0. The constructor creates an EGL
 * display, a recordable RGBA8888 config, a context and a window surface on the given Surface, and
 * makes them current on the calling thread. It then builds a textured-quad program, its vertex
 * buffers and one texture. Each drawBitmap uploads a bitmap and stretches it over the
 * width-by-height viewport, and release tears the EGL objects down, so both belong on the
 * constructing thread.
 */
package app.export;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Objects;

public final class GlBitmapRenderer {

    private static final String VERTEX_SHADER =
        "attribute vec4 aPos;\n" +
        "attribute vec2 aTex;\n" +
        "varying vec2 vTex;\n" +
        "void main() {\n" +
        "    gl_Position = aPos;\n" +
        "    vTex = aTex;\n" +
        "}";
    private static final String FRAGMENT_SHADER =
        "precision mediump float;\n" +
        "varying vec2 vTex;\n" +
        "uniform sampler2D uTex;\n" +
        "void main() {\n" +
        "    gl_FragColor = texture2D(uTex, vTex);\n" +
        "}";
    /**
     * Corners of a full-viewport quad in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private static final float[] VERTEX_COORDS =
        new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
    /**
     * Texture v runs against y: the bottom-left corner samples v=1 and the top-left v=0, so the
     * bitmap's first row, uploaded at v=0, lands at the top of the frame.
     */
    private static final float[] TEX_COORDS = {0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};

    public final EGLContext context;
    public final EGLDisplay display;
    public final EGLSurface surface;

    public final int program;
    public final int positionAttrib;
    public final int texCoordAttrib;
    public final int textureUniform;

    public final FloatBuffer vertexBuffer;
    public final FloatBuffer texCoordBuffer;

    public final int texture;

    public GlBitmapRenderer(Surface inputSurface, int width, int height) {
        this.display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(this.display, version, 0, version, 1);
        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed Android's recording and
        // encoding inputs.
        int[] configAttribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(this.display, configAttribs, 0, configs, 0, 1, new int[1], 0);
        this.context = EGL14.eglCreateContext(this.display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        this.surface = EGL14.eglCreateWindowSurface(this.display, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        // Every GL call after this, including shader compilation, needs this context current on
        // the thread.
        EGL14.eglMakeCurrent(this.display, this.surface, this.surface, this.context);
        int vertexShader = compileShader(VERTEX_SHADER, GLES20.GL_VERTEX_SHADER);
        int fragmentShader = compileShader(FRAGMENT_SHADER, GLES20.GL_FRAGMENT_SHADER);
        int linkedProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(linkedProgram, vertexShader);
        GLES20.glAttachShader(linkedProgram, fragmentShader);
        GLES20.glLinkProgram(linkedProgram);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(linkedProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            String programLog = GLES20.glGetProgramInfoLog(linkedProgram);
            GLES20.glDeleteProgram(linkedProgram);
            throw new IllegalStateException("GL program link failed: " + programLog);
        }
        this.program = linkedProgram;
        // These names must match the shader sources above; a name that is not active in the linked
        // program yields -1.
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "aPos");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "aTex");
        this.textureUniform = GLES20.glGetUniformLocation(this.program, "uTex");
        // GL reads vertex data from native memory, so the buffers are direct and in native byte
        // order.
        FloatBuffer vertices = ByteBuffer.allocateDirect(VERTEX_COORDS.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(VERTEX_COORDS);
        ((Buffer) vertices).position(0);
        this.vertexBuffer = vertices;
        FloatBuffer texCoords = ByteBuffer.allocateDirect(TEX_COORDS.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(TEX_COORDS);
        ((Buffer) texCoords).position(0);
        this.texCoordBuffer = texCoords;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.texture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
        // Linear filtering without mipmaps and clamp-to-edge wrapping keep the texture complete in
        // ES 2.0 even when the bitmap's sides are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glViewport(0, 0, width, height);
    }

    public static int compileShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        // A status of 0 means compilation failed; the shader is deleted and its info log goes into
        // the exception.
        if (compileStatus[0] == 0) {
            String shaderLog = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("GL shader compile failed: " + shaderLog);
        }
        return shader;
    }

    public final void drawBitmap(Bitmap bitmap) {
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(this.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
        // The bitmap is uploaded again on every call, taking its size and format from the bitmap,
        // and is then stretched over the viewport whatever its aspect ratio.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glUniform1i(this.textureUniform, 0);
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
        GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionAttrib);
        GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
    }

    public final void release() {
        EGLDisplay eglDisplay = this.display;
        // With no display, the EGL calls below have nothing to act on, so release returns at once.
        if (Objects.equals(eglDisplay, EGL14.EGL_NO_DISPLAY)) {
            return;
        }
        // The surface and context are made non-current before they are destroyed, and
        // eglReleaseThread then drops this thread's EGL state.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, this.surface);
        EGL14.eglDestroyContext(eglDisplay, this.context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(eglDisplay);
    }
}
