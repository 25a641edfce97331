// Small working replacement of Anko's small helpers (dimensions, layout constants, views, spans, services, logger).
package org.jetbrains.anko

import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.os.PowerManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)

/**
 * Anko's getter throws, this property being write-only there; here it returns leftMargin, as
 * textColor below returns currentTextColor.
 */
var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = leftMargin
    set(value) {
        leftMargin = value
        rightMargin = value
    }

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

fun SpannableStringBuilder.append(text: CharSequence, vararg spans: Any) {
    val start = length
    append(text)
    spans.forEach { setSpan(it, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
}

val Context.activityManager: ActivityManager
    get() = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
val Context.powerManager: PowerManager
    get() = getSystemService(Context.POWER_SERVICE) as PowerManager
val Context.appOpsManager: AppOpsManager
    get() = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.ifEmpty { "AnkoLogger" }.take(23)
}

/**
 * Anko logs only when Log.isLoggable allows the tag at INFO; this stub always logs.
 */
fun AnkoLogger.info(message: Any?, thr: Throwable? = null) {
    Log.i(loggerTag, message.toString(), thr)
}
