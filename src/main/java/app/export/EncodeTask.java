package app.export;

import android.app.Activity;

import com.ft07.panime.MainActivity;

import media.MediaExporter;

import bridge.ExportCallback;

/**
 * Encodes the output off the UI thread, then reports to the callback on the UI thread.
 */
public final class EncodeTask implements Runnable {
    public final Integer bitrate;
    public final Integer frameRate;
    public final Integer height;
    public final String outputPath;
    public final MainActivity activity;
    public final ExportCallback callback;
    public final Integer width;

    public EncodeTask(String outputPath, Integer width, Integer height, Integer frameRate, Integer bitrate, MainActivity mainActivity, ExportCallback callback) {
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.activity = mainActivity;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String outputPath = this.outputPath;
        Integer width = this.width;
        Integer height = this.height;
        Integer frameRate = this.frameRate;
        Integer bitrate = this.bitrate;
        Activity activity = this.activity;
        ExportCallback callback = this.callback;
        try {
            String res = MediaExporter.encode(outputPath, width, height, frameRate, bitrate);
            // Kind 1 marks an encode, so a failure is reported as encode_failed. Exactly one
            // callback task is posted per run.
            activity.runOnUiThread(new SuccessCallbackTask(callback, res, 1));
        } catch (Exception e) {
            activity.runOnUiThread(new ErrorCallbackTask(callback, e, 1));
        }
    }
}
