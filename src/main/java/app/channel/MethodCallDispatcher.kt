/*
 * Routes incoming platform method calls and key-event replies through one class, whose behaviour
 * is picked by `kind`. Kind 0 changes the sampling period of a sensor stream handler and
 * re-registers any active listener. Other kinds check the media-call arguments, then either hand
 * save and encode work, together with the result callback, to the activity's executor, or open a
 * share chooser directly. `reply` reads a JSON "handled" flag and passes it to the KeyEventSink
 * two targets away.
 */
package app.channel

import android.content.Intent
import android.net.Uri
import android.util.Log
import app.export.EncodeTask
import app.export.SaveTask
import com.ft07.panime.MainActivity
import keyevent.KeyEventSink
import callresult.ExportCallback
import channelhandler.CallHandler
import methodcall.MethodCall
import channelhandler.ReplyHandler
import org.json.JSONException
import org.json.JSONObject

// `kind` 0 handles the sensor sampling-period calls (target = SensorChannelHandler),
// any other kind handles the media calls (target = MainActivity).
// As a ReplyHandler, `target` is another dispatcher whose own target is the KeyEventSink.
class MethodCallDispatcher(val kind: Int, val target: Any) : CallHandler, ReplyHandler {
    /**
     * `target` must be the type that matches `kind`, because each branch casts it without a check.
     * Unknown method names in either branch answer with notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: ExportCallback) {
        when (kind) {
            0 -> {
                val sensorPlugin = target as SensorChannelHandler
                val streamHandler = when (call.method) {
                    "setAccelerationSamplingPeriod" -> sensorPlugin.accelerometerStreamHandler
                    "setUserAccelerometerSamplingPeriod" -> sensorPlugin.userAccelStreamHandler
                    "setGyroscopeSamplingPeriod" -> sensorPlugin.gyroscopeStreamHandler
                    "setMagnetometerSamplingPeriod" -> sensorPlugin.magnetometerStreamHandler
                    "setBarometerSamplingPeriod" -> sensorPlugin.barometerStreamHandler
                    else -> null
                }
                streamHandler?.apply {
                    // The new period is stored even when no listener is active. The arguments must
                    // be an Int, or the cast throws.
                    period = call.arguments as Int
                    // Re-register only when a listener is currently active
                    val currentListener = listener
                    if (currentListener != null) {
                        // Removing the old registration first lets the listener come back at the
                        // new period.
                        sensorManager.unregisterListener(currentListener)
                        sensorManager.registerListener(listener, sensor, period)
                    }
                }
                // Known method names report success right away, whether or not a re-registration
                // happened.
                if (streamHandler != null) result.success(null) else result.notImplemented()
            }
            else -> {
                val activity = target as MainActivity
                when (call.method) {
                    "saveImageToGallery" -> {
                        val path = call.argument<String>("path")
                        val displayName = call.argument<String>("displayName")
                        // Only the MIME type has a default, image/jpeg. A missing path or display
                        // name ends the call with a bad_args error.
                        val mimeType = call.argument<String>("mimeType") ?: "image/jpeg"
                        if (path == null || displayName == null) {
                            result.error("bad_args", "missing save args", null); return
                        }
                        // The dispatcher sends no reply of its own here, so the task answers
                        // `result`.
                        activity.executor.execute(SaveTask(activity, path, displayName, mimeType, result))
                    }
                    "encodeMotionPhotoVideo" -> {
                        val framesDir = call.argument<String>("framesDir")
                        val frameCount = call.argument<Int>("frameCount")
                        val fps = call.argument<Int>("fps")
                        val width = call.argument<Int>("width")
                        val height = call.argument<Int>("height")
                        // All five values must be present, but zero or negative numbers still pass
                        // this check.
                        if (framesDir == null || frameCount == null || fps == null || width == null || height == null) {
                            result.error("bad_args", "missing encode args", null); return
                        }
                        // As with saving, the encode task runs on the executor and answers
                        // `result` itself.
                        activity.executor.execute(EncodeTask(framesDir, frameCount, fps, width, height, activity, result))
                    }
                    "shareMedia" -> {
                        val uriStr = call.argument<String>("uri")
                        val mimeType = call.argument<String>("mimeType") ?: "image/jpeg"
                        if (uriStr == null) { result.error("bad_args", "missing share uri", null); return }
                        try {
                            val contentUri = Uri.parse(uriStr)
                            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                type = mimeType
                                putExtra(Intent.EXTRA_STREAM, contentUri)
                                // The read grant lets the app the user picks open the content URI.
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                            activity.startActivity(Intent.createChooser(shareIntent, "分享到"))
                            // True means the chooser was started, not that anything was shared.
                            result.success(true)
                        } catch (e: Exception) {
                            // Failures from parsing the URI or starting the chooser come back as
                            // share_failed, with the exception message.
                            result.error("share_failed", e.message, null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

    override fun reply(message: Any?) {
        val owner = target as MethodCallDispatcher
        // The flag defaults to false, so a null message or a missing "handled" key reports the
        // event as unhandled. The sink is still told in every case that reaches its call.
        var handled = false
        try {
            if (message != null) {
                val reply = message as JSONObject
                handled = reply.getBoolean("handled")
            }
        } catch (e: JSONException) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
        }
        (owner.target as KeyEventSink).handle(handled)
    }
}
