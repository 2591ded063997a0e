/*
 * Turns files into media. save copies a file's bytes unchanged into a new MediaStore image row.
 * encode draws each image through OpenGL onto an H.264 encoder's input Surface, stamps it with its
 * time and swaps it in, then lets drain move any ready output into the muxer. After the last
 * frame, encode signals the end of input, and drain waits for the encoder's end of stream. The
 * muxer gets its track only from the encoder's output-format change, so it starts late and is
 * stopped only if that happened.
 */
package media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.provider.MediaStore;
import android.view.Surface;

import app.export.GlBitmapRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The media work behind SaveTask and EncodeTask. Both methods throw on failure.
 */
public final class MediaExporter {

    private MediaExporter() {
    }

    /**
     * Copies the file at path into a new gallery image named displayName and returns its content URI.
     */
    public static String save(Context context, String path, String displayName, String mimeType) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        ContentResolver resolver = context.getContentResolver();
        // insert gives null when the row can't be made. The name and MIME type are stored only as
        // row values; the copied bytes are never checked against them.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("MediaStore insert failed for " + displayName);
        }
        try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            // try-with-resources closes both streams even when a write throws.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return uri.toString();
    }

    /**
     * Encodes the first frameCount images of framesDir, in name order, into an H.264 MP4 beside
     * framesDir and returns its path.
     */
    public static String encode(String framesDir, int frameCount, int fps, int width, int height) throws IOException {
        File[] frames = new File(framesDir).listFiles();
        if (frames == null) {
            throw new FileNotFoundException(framesDir);
        }
        // File compares by path string, so frame10.jpg sorts before frame2.jpg. Only the first
        // frameCount files after sorting are encoded.
        Arrays.sort(frames);
        // "/tmp/frames" gives "/tmp/frames.mp4", beside the folder rather than inside it.
        String outputPath = framesDir + ".mp4";
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // A fifth of the pixels per second, computed in int: 64 × 48 × 30 / 5 = 18432 bits per
        // second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * fps / 5);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input Surface has to be made between configure and start. Frames then reach the
        // encoder by drawing onto it, not through input buffers.
        Surface inputSurface = codec.createInputSurface();
        codec.start();
        GlBitmapRenderer renderer = new GlBitmapRenderer(inputSurface, width, height);
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        try {
            for (int i = 0; i < frameCount; i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(frames[i].getPath());
                renderer.drawBitmap(bitmap);
                bitmap.recycle();
                // The time is in nanoseconds and computed in long, because i × 1,000,000,000
                // leaves the int range from i = 3. At 30 fps, frame 2 gets 66,666,666.
                EGLExt.eglPresentationTimeANDROID(renderer.display, renderer.surface, i * 1_000_000_000L / fps);
                EGL14.eglSwapBuffers(renderer.display, renderer.surface);
                // With false, drain returns as soon as the encoder has nothing ready, so the loop
                // doesn't wait for frames still being encoded.
                track = drain(codec, muxer, info, track, false);
            }
            codec.signalEndOfInputStream();
            // A negative track means no format change came and the muxer never started. stop would
            // throw on such a muxer.
            if (drain(codec, muxer, info, track, true) >= 0) {
                muxer.stop();
            }
            codec.stop();
        } finally {
            renderer.release();
            codec.release();
            muxer.release();
            inputSurface.release();
        }
        return outputPath;
    }

    /**
     * Writes the encoder's pending output to the muxer, adding the track when the output format is
     * known; waits for END_OF_STREAM when endOfStream is set. Returns the track index.
     */
    private static int drain(MediaCodec codec, MediaMuxer muxer, MediaCodec.BufferInfo info, int track, boolean endOfStream) {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 10_000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Waits up to 10 ms per try, since the timeout is in microseconds. At end of
                // stream this case loops again, so drain keeps waiting until the END_OF_STREAM
                // buffer arrives.
                if (!endOfStream) {
                    return track;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer needs its track and must be started before any writeSampleData call.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Codec-config buffers are skipped because their data already reaches the muxer in
                // the output format. Empty buffers, and buffers that arrive before a track exists,
                // are dropped too.
                if (info.size > 0 && !config && track >= 0) {
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return track;
                }
            }
        }
    }
}
