/*
 * Delivers a failed export to the callback as an error code, the exception's message and null
 * details, picking the code from the kind set by the task that failed.
 */
package app.export;

import callresult.ExportCallback;

public final class ErrorCallbackTask implements Runnable {
    // 0 reports a failed save, any other value a failed encode.
    public final int kind;
    public final ExportCallback callback;
    public final Exception error;

    public ErrorCallbackTask(ExportCallback callback, Exception error, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // getMessage can be null for exceptions built without a message, and that null is
                // passed on as is.
                callback.error("save_failed", error.getMessage(), null);
                break;
            default:
                callback.error("encode_failed", error.getMessage(), null);
                break;
        }
    }
}
