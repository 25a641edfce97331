/*
 * Counts down the QR code dialog's lifetime, writing the minutes and seconds left into its
 * countdown label on each tick and dismissing the dialog at the end if it is still showing.
 */
package com.norvaria.driver.ui.widget

import android.os.CountDownTimer
import android.widget.TextView
import com.norvaria.driver.R

class CountDownLabelTimer(private val callback: ReportServerCallback,
                          millisInFuture: Long,
                          countDownInterval: Long): CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        if (callback.dialog.dialog!!.isShowing) {
            callback.dialog.dismiss()
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        val tv = callback.view.findViewById<TextView>(R.id.tv_count_down)
        // The label may be missing from the view, and then the tick changes nothing; 125000 ms
        // left shows as 02:05.
        if (tv != null) {
            // Minutes and seconds left, whatever the time zone.
            tv.text = String.format("%02d:%02d", millisUntilFinished / 60000, millisUntilFinished / 1000 % 60)
        }
    }
}
