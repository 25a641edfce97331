/*
 * Redraws the QR code on each tick by calling generateCode on the callback's dialog with the same
 * view; finishing does nothing.
 */
package com.norvaria.driver.ui.widget

import android.os.CountDownTimer

class RefreshCodeTimer(private val callback: ReportServerCallback,
                       millisInFuture: Long,
                       countDownInterval: Long): CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
    }

    override fun onTick(millisUntilFinished: Long) {
        callback.dialog.generateCode(callback.view)
    }
}
