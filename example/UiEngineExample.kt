// The README's example: plays the UI engine's part in one run. It starts MainActivity under
// Robolectric, sends each media call once on files it writes itself, listens to a sensor stream and
// sets its period, answers a key event, and prints every answer.
package example

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import app.channel.MethodCallDispatcher
import app.channel.SensorChannelHandler
import app.send
import com.ft07.panime.MainActivity
import keyevent.KeyEventSink
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class UiEngineExample {
    /**
     * Writes a 64 by 48 bitmap filled with one colour to the file as a JPEG at quality 90, and
     * closes the stream when done.
     */
    private fun writeImage(file: File, color: Int) = file.outputStream().use {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    @Test fun run() {
        // The accelerometer is added to the shadow sensor manager before the activity is set up,
        // so it is already registered when MainActivity is created.
        val sensorManager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        shadowOf(sensorManager).addSensor(accelerometer)
        // setup() takes the activity through create, start and resume before any call is sent.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("started ${activity.packageName}/${activity.localClassName}")

        val dir = Files.createTempDirectory("panime").toFile()
        val photo = File(dir, "photo.jpg").also { writeImage(it, Color.RED) }
        val saved = activity.send(1, "saveImageToGallery", mapOf("path" to photo.path, "displayName" to "photo.jpg"))
        println("saveImageToGallery -> $saved")
        val frames = File(dir, "frames").apply { mkdir() }
        // Writes frame0 to frame2, one per colour, so that frameCount 3 and the 64 by 48 size
        // below match the files on disk.
        listOf(Color.RED, Color.GREEN, Color.BLUE).forEachIndexed { i, color -> writeImage(File(frames, "frame$i.jpg"), color) }
        val encodeArgs = mapOf("framesDir" to frames.path, "frameCount" to 3, "fps" to 30, "width" to 64, "height" to 48)
        println("encodeMotionPhotoVideo -> ${activity.send(1, "encodeMotionPhotoVideo", encodeArgs)}")
        // Uses the second element of the save answer as the uri, so the save call above must
        // return a non-null result with at least two elements.
        println("shareMedia -> ${activity.send(1, "shareMedia", mapOf("uri" to saved!![1]))}")

        val accelerometerStream = (activity.sensorDispatcher.target as SensorChannelHandler).accelerometerStreamHandler
        // The printing listener is attached before the period is set and the event is sent, so the
        // event below reaches it.
        accelerometerStream.onListen { println("accelerometer event -> ${it.toList()}") }
        println("setAccelerationSamplingPeriod -> ${activity.send(0, "setAccelerationSamplingPeriod", 20000)}")
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0.1f, 0.2f, 9.8f)).build())
        // Cancels the stream only after the single event has been delivered.
        accelerometerStream.onCancel()

        // Wraps the printing sink in two dispatchers and replies with a JSON object whose handled
        // field is true.
        val keyReply = MethodCallDispatcher(1, MethodCallDispatcher(1, KeyEventSink { println("key event handled -> $it") }))
        keyReply.reply(JSONObject("{\"handled\":true}"))
    }
}
