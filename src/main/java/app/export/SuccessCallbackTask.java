package app.export;

import callresult.ExportCallback;

/**
 * Delivers an export result to the callback; meant to run on the UI thread.
 */
public final class SuccessCallbackTask implements Runnable {
    // 0 for a finished save, any other value for a finished encode.
    public final int kind;
    public final ExportCallback callback;
    public final String result;

    public SuccessCallbackTask(ExportCallback callback, String result, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        // Both kinds pass the result unchanged to success.
        switch (kind) {
            case 0:
                callback.success(result);
                break;
            default:
                callback.success(result);
                break;
        }
    }
}
