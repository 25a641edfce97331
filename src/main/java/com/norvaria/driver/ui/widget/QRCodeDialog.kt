/*
 * Shows a QR code made from the stored user id joined to the current network time, then
 * Base64-encoded. On view creation the dialog first reports to the server. ReportServerCallback
 * then starts two timers on this dialog: one calls generateCode to redraw the code and the other
 * counts down and dismisses the dialog. If the report or the time lookup fails, a refresh icon
 * appears that retries only that step. onDestroy cancels the request and both timers.
 */
package com.norvaria.driver.ui.widget

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.model.BaseCallModel
import com.norvaria.driver.util.Base64
import com.norvaria.driver.util.getNetTime
import com.uuzuche.lib_zxing.activity.CodeUtils
import retrofit2.Call

class QRCodeDialog() : DialogFragment() {
    /**
     * Kept so onDestroy can cancel the request if the dialog closes before the reply arrives.
     */
    private var reportServerCall: Call<BaseCallModel<Any>>? = null
    /**
     * Set by ReportServerCallback; a non-null value stops a later success from starting a second
     * timer.
     */
    var generateCodeTimer: CountDownTimer? = null
    var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_qrcode, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        // No code is drawn here; the first one appears on the refresh timer's first tick after the
        // report succeeds.
        reportServer(view)
    }

    fun reportServer(view: View) {
        reportServerCall = DriverApp.http.reportServer()
        reportServerCall?.enqueue(ReportServerCallback(this, view))
    }

    fun generateCode(view: View) {
        // getNetTime passes null when no time is available, and then the refresh icon is shown so
        // a click retries this step.
        getNetTime {
            try {
                if (it != null) {
                    view.findViewById<ImageView>(R.id.iv_refresh).visibility = View.GONE
                    // For user id 42 at time 1000, the text before encoding is 42-1000.
                    val content = "${DriverApp.preferences.getString("user_id")}-${it.timeInMillis}".toByteArray()
                    val body = Base64.encode(content)
                    // The image is 400 by 400 pixels, with the launcher icon used as the logo.
                    val bitmap = CodeUtils.createImage(body, 400, 400, BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                    view.findViewById<ImageView>(R.id.iv_code).setImageBitmap(bitmap)
                } else {
                    view.findViewById<ImageView>(R.id.iv_refresh).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.iv_refresh).setOnClickListener {
                        generateCode(view)
                    }
                }
            } catch (e: Exception) {
                // Any failure, such as reading resources after the fragment is detached, is only
                // logged.
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        reportServerCall?.cancel()
        generateCodeTimer?.cancel()
        countDownTimer?.cancel()
        super.onDestroy()
    }

}
