/*
 * Dismiss listener that finishes the journey activity whenever its dialog closes, however it was
 * dismissed.
 */
package com.norvaria.driver.ui

import android.content.DialogInterface

/**
 * 对话框关闭时结束行程页面
 */
class FinishOnDismissListener(private val activity: JourneyActivity): DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        activity.finish()
    }
}
