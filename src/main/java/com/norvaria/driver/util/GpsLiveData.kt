/*
 * Publishes whether the GPS provider is enabled. It reads the state when it becomes active and
 * again on each providers-changed broadcast, and stops listening when it has no active observers.
 */
package com.norvaria.driver.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.LiveData

/**
 * Whether the system GPS provider is on, updated while observed.
 */
class GpsLiveData private constructor(private val context: Context) : LiveData<Boolean>() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = update()
    }

    private fun update() {
        val isOpened = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
        // Equal values are not posted again, so observers see only real switches. The first read
        // always sets a value, because value starts as null.
        if (value != isOpened) value = isOpened
    }

    override fun onActive() {
        update()
        context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }

    companion object {
        /**
         * One shared instance, which holds the application context rather than the caller's.
         */
        private var instance: GpsLiveData? = null

        fun getInstance(context: Context): GpsLiveData =
            instance ?: GpsLiveData(context.applicationContext).also { instance = it }
    }
}
