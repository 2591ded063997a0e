/*
 * Creates both dispatchers in onCreate: kind 1 targets the activity itself for media calls, and
 * kind 0 targets a SensorChannelHandler over the application's SensorManager. Both fields are
 * lateinit, so reading one before onCreate throws.
 */
package com.ft07.panime

import android.app.Activity
import android.hardware.SensorManager
import android.os.Bundle
import app.channel.MethodCallDispatcher
import app.channel.SensorChannelHandler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// The app's start: joins the UI engine's channels to their dispatchers. The media dispatcher runs
// its save and encode tasks on `executor`.
class MainActivity : Activity() {
    /**
     * One thread runs tasks in submission order, so waiting on an empty task waits for every
     * earlier one.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    lateinit var mediaDispatcher: MethodCallDispatcher
    lateinit var sensorDispatcher: MethodCallDispatcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mediaDispatcher = MethodCallDispatcher(1, this)
        val sensorManager = applicationContext.getSystemService(SENSOR_SERVICE) as SensorManager
        sensorDispatcher = MethodCallDispatcher(0, SensorChannelHandler(sensorManager))
    }
}
