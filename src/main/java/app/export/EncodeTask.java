/*
 * Runs a frame-to-video encode off the UI thread and hands the outcome back on the UI thread:
 * MediaExporter.encode gets the stored settings, its returned string goes to the callback's
 * success path, and any exception goes to its error path, both with kind 1.
 */
package app.export;

import com.ft07.panime.MainActivity;

import media.MediaExporter;

import callresult.ExportCallback;

public final class EncodeTask implements Runnable {
    public final Integer fps;
    public final Integer frameCount;
    public final Integer height;
    public final String framesDir;
    public final MainActivity activity;
    public final ExportCallback callback;
    public final Integer width;

    public EncodeTask(String framesDir, Integer frameCount, Integer fps, Integer width, Integer height, MainActivity mainActivity, ExportCallback callback) {
        this.framesDir = framesDir;
        this.frameCount = frameCount;
        this.fps = fps;
        this.width = width;
        this.height = height;
        this.activity = mainActivity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            String res = MediaExporter.encode(framesDir, frameCount, fps, width, height);
            // Kind 1 makes the success and error tasks report an encode rather than a save.
            activity.runOnUiThread(new SuccessCallbackTask(callback, res, 1));
        } catch (Exception e) {
            activity.runOnUiThread(new ErrorCallbackTask(callback, e, 1));
        }
    }
}
