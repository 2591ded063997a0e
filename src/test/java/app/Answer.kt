/*
 * Lets a test send one method call and get back a plain list: ["success", result], ["error", code]
 * or ["notImplemented"]. The value is null when no answer came. send blocks on an empty task to
 * wait for the single-thread executor, then idles the main looper so anything posted there also
 * runs.
 */
package app

import android.os.Looper
import callresult.ExportCallback
import com.ft07.panime.MainActivity
import methodcall.MethodCall
import org.robolectric.Shadows.shadowOf

// Test helper: the UI engine's side of one call, recording the one answer that comes back.
class Answer : ExportCallback {
    var value: List<Any?>? = null
    override fun success(result: Any?) { value = listOf("success", result) }
    /**
     * Keeps only the code; the message and details are dropped.
     */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { value = listOf("error", errorCode) }
    override fun notImplemented() { value = listOf("notImplemented") }
}

// Sends a call to one of the activity's dispatchers, lets its executor and main looper run and
// returns the answer.
fun MainActivity.send(kind: Int, method: String, arguments: Any?): List<Any?>? {
    val answer = Answer()
    (if (kind == 0) sensorDispatcher else mediaDispatcher).onMethodCall(MethodCall(method, arguments), answer)
    executor.submit {}.get()
    shadowOf(Looper.getMainLooper()).idle()
    return answer.value
}
