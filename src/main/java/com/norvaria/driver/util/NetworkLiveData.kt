/*
 * Reads the active network when it becomes active and on each connectivity broadcast, and
 * unregisters when no one observes it. getInstance keeps a single instance bound to the
 * application context.
 */
package com.norvaria.driver.util

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.lifecycle.LiveData

/**
 * The active network, or null without one, updated while observed. A new value is given only when
 * the connection state changes.
 */
class NetworkLiveData private constructor(private val context: Context) : LiveData<NetworkInfo?>() {

    /**
     * Makes the first read publish even with no network. A null value before and a null value now
     * compare equal in update, so without this flag observers would get nothing.
     */
    private var isFirst = true

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = update()
    }

    @SuppressLint("MissingPermission")
    private fun update() {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // Only isConnected is compared, so a different network that is also connected posts no new
        // value.
        if (isFirst || info?.isConnected != value?.isConnected) value = info
        isFirst = false
    }

    override fun onActive() {
        update()
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }

    companion object {
        private var instance: NetworkLiveData? = null

        fun getInstance(context: Context): NetworkLiveData =
            instance ?: NetworkLiveData(context.applicationContext).also { instance = it }
    }
}
