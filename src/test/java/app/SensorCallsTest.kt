/*
 * Checks two sides of sensor streams. A sampling-period call always stores the period but
 * registers again only a stream that is listening. A listened stream passes event values to its
 * sink until onCancel unregisters it.
 */
package app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.channel.SensorChannelHandler
import com.ft07.panime.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class SensorCallsTest {
    private val sensorManager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Added in an initializer above activity, because initializers run in order and each stream
     * looks up its sensor when the activity is created.
     */
    private val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build().also { shadowOf(sensorManager).addSensor(it) }
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val sensors = activity.sensorDispatcher.target as SensorChannelHandler

    @Test fun samplingPeriodReRegistersOnlyAnActiveListener() {
        val stream = sensors.accelerometerStreamHandler
        stream.onListen {}
        assertEquals(listOf("success", null), activity.send(0, "setAccelerationSamplingPeriod", 20000))
        assertEquals(20000, stream.period)
        // Exactly one registration remains after the period change, and it is the stream's current
        // listener.
        assertEquals(listOf(stream.listener), shadowOf(sensorManager).listeners)

        assertEquals(listOf("success", null), activity.send(0, "setGyroscopeSamplingPeriod", 5000))
        assertEquals(5000, sensors.gyroscopeStreamHandler.period)
        // The gyroscope stream was never listened, so its new period is only stored. No gyroscope
        // sensor was added either.
        assertNull(sensors.gyroscopeStreamHandler.listener)
        assertEquals(1, shadowOf(sensorManager).listeners.size)

        // A method name the sensor dispatcher doesn't know answers notImplemented.
        assertEquals(listOf("notImplemented"), activity.send(0, "setCompassSamplingPeriod", 5000))
    }

    @Test fun listenedStreamHandsEventsOnUntilCancelled() {
        val stream = sensors.accelerometerStreamHandler
        val received = mutableListOf<FloatArray>()
        stream.onListen { received += it }
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(1f, 2f, 9.8f)).build())
        // A tolerance of 0 demands the exact values, and single() shows that one event gave one
        // call.
        assertArrayEquals(floatArrayOf(1f, 2f, 9.8f), received.single(), 0f)
        val listener = stream.listener
        stream.onCancel()
        assertNull(stream.listener)
        assertFalse(shadowOf(sensorManager).hasListener(listener))
    }
}
