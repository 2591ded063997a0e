/*
 * Builds five sensor streams over one shared SensorManager, one for each sensor type, once at
 * construction. A stream reads its period only when onListen registers it. A period changed while
 * the stream is listening therefore reaches the system only if the stream is registered again.
 * SensorCallsTest checks that the dispatcher does this for active streams only.
 */
package app.channel

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

// The target of MethodCallDispatcher kind 0: one stream handler per sensor stream.
class SensorChannelHandler(sensorManager: SensorManager) {
    val accelerometerStreamHandler = SensorStreamHandler(sensorManager, Sensor.TYPE_ACCELEROMETER)
    val userAccelStreamHandler = SensorStreamHandler(sensorManager, Sensor.TYPE_LINEAR_ACCELERATION)
    val gyroscopeStreamHandler = SensorStreamHandler(sensorManager, Sensor.TYPE_GYROSCOPE)
    val magnetometerStreamHandler = SensorStreamHandler(sensorManager, Sensor.TYPE_MAGNETIC_FIELD)
    val barometerStreamHandler = SensorStreamHandler(sensorManager, Sensor.TYPE_PRESSURE)
}

// One sensor stream. While the UI engine listens, `listener` is registered at `period` and hands
// each event's values to the engine's sink; on cancel it is unregistered and set back to null.
class SensorStreamHandler(val sensorManager: SensorManager, sensorType: Int) {
    /**
     * Null when the device has no sensor of this type. It is looked up once, here, so a sensor
     * added to the SensorManager later is never seen.
     */
    val sensor: Sensor? = sensorManager.getDefaultSensor(sensorType)
    /**
     * Holds either a SensorManager.SENSOR_DELAY_ code or, once a caller sets it, a delay in
     * microseconds such as 20000; registerListener accepts both.
     */
    var period = SensorManager.SENSOR_DELAY_NORMAL
    var listener: SensorEventListener? = null

    fun onListen(sink: (FloatArray) -> Unit) {
        listener = object : SensorEventListener {
            // The framework may reuse an event and its values array, so the sink gets its own
            // copy.
            override fun onSensorChanged(event: SensorEvent) = sink(event.values.copyOf())
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }
        sensorManager.registerListener(listener, sensor, period)
    }

    fun onCancel() {
        sensorManager.unregisterListener(listener)
        listener = null
    }
}
