/*
 * Saves an exported file through MediaExporter.save on whichever thread runs it, then posts the
 * returned string or the caught exception to the callback on the UI thread, tagged with kind 0 so
 * a failure reports "save_failed".
 */
package app.export;

import android.content.Context;

import com.ft07.panime.MainActivity;

import media.MediaExporter;

import callresult.ExportCallback;

public final class SaveTask implements Runnable {
    public final MainActivity activity;
    public final ExportCallback callback;
    public final String path;
    public final String mimeType;
    public final String displayName;

    public SaveTask(MainActivity mainActivity, String path, String displayName, String mimeType, ExportCallback callback) {
        this.activity = mainActivity;
        this.path = path;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            Context applicationContext = activity.getApplicationContext();
            String res = MediaExporter.save(applicationContext, path, displayName, mimeType);
            // runOnUiThread posts the callback task, so the callback methods run on the main
            // thread whatever thread executed run.
            activity.runOnUiThread(new SuccessCallbackTask(callback, res, 0));
        } catch (Exception e) {
            activity.runOnUiThread(new ErrorCallbackTask(callback, e, 0));
        }
    }
}
