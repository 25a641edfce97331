/*
 * Reads device facts: the telephony device id, the brand and model from Build, and the name of the
 * current process, found by matching its pid among the running app processes.
 */
package com.norvaria.driver.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import com.norvaria.driver.DriverApp
import org.jetbrains.anko.activityManager

object SystemUtil {

    /**
     * Empty when the device id cannot be read (no permission, or Android 10 and later).
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId ?: ""
    } catch (e: SecurityException) {
        ""
    }

    fun getDeviceBrand(): String = Build.BRAND

    fun getSystemModel(): String = Build.MODEL

    fun getProcessName(): String? {
        val pid = Process.myPid()
        // Returns null when the process list is unavailable or no entry has this pid.
        return DriverApp.instance.activityManager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
