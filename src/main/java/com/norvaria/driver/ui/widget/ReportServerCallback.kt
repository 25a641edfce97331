/*
 * Handles the reply to the QR dialog's server report. Success hides the refresh icon and starts
 * the dialog's refresh and countdown timers at most once each. Failure shows the icon, wired to
 * repeat the report, and shows a toast.
 */
package com.norvaria.driver.ui.widget

import android.view.View
import android.widget.ImageView
import com.norvaria.driver.R
import com.norvaria.driver.network.callback.NormalCallback
import com.norvaria.driver.util.myToast

class ReportServerCallback(val dialog: QRCodeDialog, val view: View) : NormalCallback<Any> {
    override fun onSuccess(data: Any?) {
        view.findViewById<ImageView>(R.id.iv_refresh).visibility = View.GONE
        // Regenerate the code every minute; close the dialog when the countdown ends
        if (dialog.generateCodeTimer == null) {
            // 121000 ms at a 60000 ms interval redraws the code about once a minute for just over
            // two minutes.
            dialog.generateCodeTimer = RefreshCodeTimer(this, 121000, 60000)
            dialog.generateCodeTimer!!.start()
        }

        if (dialog.countDownTimer == null) {
            // 181000 ms at 1000 ms steps updates the label each second and closes the dialog after
            // about three minutes.
            dialog.countDownTimer = CountDownLabelTimer(this, 181000, 1000)
            dialog.countDownTimer!!.start()
        }
    }

    override fun onFailure(code: String?, message: String?) {
        view.findViewById<ImageView>(R.id.iv_refresh).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.iv_refresh).setOnClickListener {
            dialog.reportServer(view)
        }

        dialog.context?.myToast("二维码生成失败")
    }
}
