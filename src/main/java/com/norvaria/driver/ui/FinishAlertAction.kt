/*
 * Alert builder configurator that adds an OK button whose click finishes the journey activity; it
 * adds no other buttons.
 */
package com.norvaria.driver.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

/**
 * 对话框确认后关闭行程页面
 */
class FinishAlertAction(private val activity: JourneyActivity): (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.positiveButton(android.R.string.ok) {
            activity.finish()
        }
    }
}
