package app.export;

import android.content.Context;

import com.ft07.panime.MainActivity;

import media.MediaExporter;

import callresult.ExportCallback;

/**
 * Saves the exported file off the UI thread, then reports to the callback on the UI thread.
 */
public final class SaveTask implements Runnable {
    public final MainActivity activity;
    public final ExportCallback callback;
    public final String fileName;
    public final String mimeType;
    public final String title;

    public SaveTask(MainActivity mainActivity, String fileName, String title, String mimeType, ExportCallback callback) {
        this.activity = mainActivity;
        this.fileName = fileName;
        this.title = title;
        this.mimeType = mimeType;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        String fileName = this.fileName;
        String title = this.title;
        String mimeType = this.mimeType;
        ExportCallback callback = this.callback;
        try {
            // The exporter gets the application context rather than the activity.
            Context applicationContext = mainActivity.getApplicationContext();
            String res = MediaExporter.save(applicationContext, fileName, title, mimeType);
            // Kind 0 marks a save, so a failure is reported as save_failed.
            mainActivity.runOnUiThread(new SuccessCallbackTask(callback, res, 0));
        } catch (Exception e) {
            mainActivity.runOnUiThread(new ErrorCallbackTask(callback, e, 0));
        }
    }
}
