package com.norvaria.driver

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import backend.Backend
import com.norvaria.driver.ui.DriveActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class DriveTest : AppTest() {

    private fun at(lat: Double, lng: Double) {
        val app = DriverApp.instance
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            extras = android.os.Bundle().apply { putString("city", "北京市"); putString("district", "东城区") }
        }
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    @Test
    fun explore() {
        logIn()
        at(39.91, 116.40)
        val a = Robolectric.buildActivity(DriveActivity::class.java).setup().get()
        waitUntil { a.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        println("name=" + a.findViewById<TextView>(R.id.tv_name).text)
        println("status=" + a.findViewById<TextView>(R.id.tv_work_status).text)
        println("loc=" + a.currentLocation)
        println("next=" + shadowOf(a).nextStartedActivity)
        a.findViewById<android.view.View>(R.id.btn_work_status).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitUntil { Backend.state.driver("1001")!!.workState == 1 }
        println("status=" + a.findViewById<TextView>(R.id.tv_work_status).text)
        println("toast=" + ShadowToast.getTextOfLatestToast() + " dialog=" + ShadowAlertDialog.getLatestAlertDialog())
    }
}
