/*
 * Holds top-level helpers used across the app: preference reading and batch writing, hashing,
 * formatting of distances, durations and dates, parsing of coordinate strings, toasts, list
 * diffing and click listeners. The preferences are split into the files "config" and
 * "drive_config", each reached through a Context or a Fragment overload. List diffing and the
 * network time lookup run through doAsync and hand their results back through onComplete. The two
 * timed click listeners share the file-level lastClickTime, so a click on any view using either
 * listener moves the window for every other one.
 */
package com.norvaria.driver.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.model.LatLng
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.ui.LoginActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.activityManager
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.onComplete
import org.jetbrains.anko.startActivity

/**
 * Smallest gap in milliseconds between two clicks that setOnClickListenerWithDelay lets through;
 * MIN_DOUBLE_CLICK_DELAY_TIME is the largest gap that setOnDoubleClickListener counts as a double
 * click.
 */
const val MIN_CLICK_DELAY_TIME: Int = 1000
const val MIN_DOUBLE_CLICK_DELAY_TIME: Int = 300
/**
 * Time of the latest click seen by either timed listener, in epoch milliseconds; there is one
 * value for the whole process, not one per view.
 */
var lastClickTime: Long = 0

fun Context.getConfig(): SharedPreferences =
    getSharedPreferences("config", Context.MODE_PRIVATE)

fun getConfig(fragment: Fragment): SharedPreferences =
    fragment.context!!.getSharedPreferences("config", Context.MODE_PRIVATE)

fun Context.getDriveConfig(): SharedPreferences =
    getSharedPreferences("drive_config", Context.MODE_PRIVATE)

/**
 * Returns null when the fragment is detached, unlike getConfig(fragment), which throws.
 */
fun Fragment.getDriveConfig(): SharedPreferences? =
    context?.getSharedPreferences("drive_config", Context.MODE_PRIVATE)

/**
 * Writes every pair into one editor and saves once with apply(), which returns without waiting for
 * the disk write. The runtime type of the value picks the setter, so 5 is stored as an Int and 5L
 * as a Long. A Double or any other type throws inside the loop before apply() runs, so no pair
 * from that call is saved.
 */
fun SharedPreferences.put(vararg params: Pair<String, Any>){
    val editor = edit()
    params.forEach {
        val key = it.first
        when (val value = it.second) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> throw IllegalAccessException("only support String,Int,Float,Long,Boolean")
        }
    }
    editor.apply()
}

/**
 * Returns the 32-character lowercase hex digest of the string's bytes in the platform default
 * charset.
 */
fun MD5(str : String): String{
    var mDigest: MessageDigest?= null
    try {
        mDigest = MessageDigest.getInstance("MD5")
    }catch (e : Exception){
    }
    val digest = mDigest!!.digest(str.toByteArray())//2进制
    val buffer = StringBuffer()
    digest.forEach {
        val unsigned = it.toInt() and 0xff//去掉前面转换出来的FFFF
        // Each byte must give two hex digits: 0x0a alone would print as "a", so a "0" is put in
        // front to make "0a".
        if (unsigned < 16){
            buffer.append("0")
        }
        buffer.append(Integer.toHexString(unsigned))
    }
    return buffer.toString()
}

/**
 * Scoped to this activity, so the same owner and class get back the same ViewModel instance; the
 * Fragment variant below scopes it to the fragment instead.
 */
inline fun <reified T: ViewModel> FragmentActivity.bindViewModel(): T=
        ViewModelProviders.of(this).get(T::class.java)

inline fun <reified T: ViewModel> Fragment.bindViewModel(): T=
        ViewModelProviders.of(this).get(T::class.java)

fun Context.color(id: Int): Int=
        ContextCompat.getColor(this,id)

/**
 * Only the first 30 entries returned by getRunningServices are checked, matched by fully qualified
 * class name.
 */
fun Context.isServiceRunning(serviceName: String): Boolean{
    if ("" == serviceName){
        return false
    }
    return activityManager.getRunningServices(30).any { it.service.className == serviceName}

}

/**
 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
 */
fun makeDial(context: Context, number: String?) {
    val uri = Uri.parse("tel:$number")
    val intent = Intent(Intent.ACTION_DIAL,uri)
    context.startActivity(intent)
}

/**
 * Values from 0 up to below 1000 are shown in metres with no decimals, e.g. 850f gives "850米".
 * Everything else, negatives included, is divided by 1000 and shown with one decimal, e.g. 1234f
 * gives "1.2公里".
 */
fun Float.convertToKilometre(): String =
        when {
            this >= 0 && this < 1000 -> "${String.format("%.0f", this)}米"
            else -> "${String.format("%.1f公里",this / 1000)}"
        }

fun Int.convertToKilometre(): String = this.toFloat().convertToKilometre()

/**
 * Shows the toast at once and also returns it, so a caller can cancel it early.
 */
fun Context.myToast(message: CharSequence): Toast{
    val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
    toast.view.setBackgroundResource(R.drawable.shape_toast)
    toast.view.findViewById<TextView>(android.R.id.message).apply {
        setTextColor(Color.WHITE)
        textSize = 14f
    }
    //自定义位置
    toast.setGravity(Gravity.BOTTOM,0,dip(100))
    toast.show()
    return toast
}

fun Fragment.myToast(message: CharSequence): Toast = activity!!.myToast(message)

/**
 * The diff runs off the main thread against the adapter's current data. The onComplete block then
 * swaps in the new list and dispatches the changes, so the adapter gets the new data and the
 * change events together. The true argument asks DiffUtil to detect moved items.
 */
fun <T> BaseQuickAdapter<T, BaseViewHolder>.setNewDataByDiff(newList: List<T>) {
    this@setNewDataByDiff.doAsync {
        //进行diff操作
        var result = DiffUtil.calculateDiff(DiffCallback(this@setNewDataByDiff.data, newList), true)
        onComplete {
            data.clear()
            data.addAll(newList)
            result.dispatchUpdatesTo(this@setNewDataByDiff)
        }
    }
}

/**
 * 计算时间差
 *
 * @param startTime 开始时间
 * @param endTime   结束时间
 */
@SuppressLint("SimpleDateFormat")
fun calculateTime(startTime: String?, endTime: String?): String {
    if (startTime != null && endTime != null) {
        // Both strings must match this pattern, or parse throws ParseException.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val start = sdf.parse(startTime)
        val end = sdf.parse(endTime)
        // diff is in whole seconds, and minutes are never folded into hours: 3725 seconds gives
        // min 62 and diff 5, so "62:05".
        var diff = (end.time - start.time) / 1000
        var min = 0L
        if (diff >= 60) {
            min = diff / 60
            diff %= 60
        }
        val minStr = if (min < 10) "0$min" else "$min"
        val secondStr = if (diff < 10) "0$diff" else "$diff"
        return "$minStr:$secondStr"
    }
    return "--:--"
}

/**
 * Resolves the colour through the application instance, so it works even while the fragment is
 * detached.
 */
fun Fragment.color(resId: Int) = ContextCompat.getColor(DriverApp.instance, resId)

fun Activity.color(resId: Int) = ContextCompat.getColor(applicationContext, resId)

fun Date.convert2PopularDate(): String {
    val today = Calendar.getInstance()
    val other = Calendar.getInstance().apply {
        time = this@convert2PopularDate
    }
    // Today, tomorrow and the day after, by year and day of year, get a word; anything else
    // becomes month and day, e.g. "03月07日".
    return when ((0..2).firstOrNull { d -> (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, d) }
        .let { it.get(Calendar.YEAR) == other.get(Calendar.YEAR) && it.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR) } }) {
        // Dates are compared by calendar day, so the time of day does not matter. Adding days to
        // the clone carries into the next year, so 31 December to 1 January still counts as
        // tomorrow. Past dates, and dates three or more days ahead, take the month-day branch.
        0 -> "今天"
        1 -> "明天"
        2 -> "后天"
        else -> String.format("%tm月%<td日", other.time)//MM月dd日
    }
}

fun Context.hideSoftInputFromWindow(v: View) {
    inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
}

/**
 * Only HORIZONTAL and VERTICAL add a divider; any other value does nothing. Each call adds a new
 * decoration, so calling it twice draws the dividers twice.
 */
fun RecyclerView.setDivider(orientation: Int) {
    when (orientation) {
        RecyclerView.HORIZONTAL -> {
            val divider = DividerItemDecoration(context!!.applicationContext, orientation)
            val horizontalDrawable = context.getDrawable(R.drawable.divider_horizontal)
            divider.setDrawable(horizontalDrawable!!)
            addItemDecoration(divider)
        }
        RecyclerView.VERTICAL -> {
            val divider = DividerItemDecoration(context!!.applicationContext, orientation)
            val verticalDrawable = context.getDrawable(R.drawable.divider_vertical)
            divider.setDrawable(verticalDrawable!!)
            addItemDecoration(divider)
        }
        else -> Unit
    }
}

/**
 * Expects "lat,lng". Fewer than two comma-separated parts throws IndexOutOfBoundsException, a part
 * that is not a number throws NumberFormatException, and anything after the second part is
 * ignored.
 */
fun String.convert2LatLng(): LatLng {
    val list = split(",")
    return LatLng(list[0].toDouble(), list[1].toDouble())
}

/**
 * Parses "lat,lng" the same way as convert2LatLng, but passes the pair through
 * CoordinateConverter.bd09_To_Gcj02 before building the LatLng.
 */
fun String.convert2Gcj02LatLng(): LatLng {
    val list = split(",")
    val gcj = CoordinateConverter.bd09_To_Gcj02(list[0].toDouble(), list[1].toDouble())
    return LatLng(gcj.latitude, gcj.longitude)
}

fun Any.getNetTime(onSuccess: (Calendar?) -> Unit) {
    doAsync {
        // The time is read from the response's Date header, and the callback runs on the main
        // thread via onComplete. A failed request answers null.
        val connection = URL("https://www.baidu.com/").openConnection()
        var c: Calendar? = null
        connection?.let {
            try {
                it.connect()
                c = Calendar.getInstance()
                // getDate gives the response's Date header in milliseconds, or 0 when the header
                // is absent, which would set the calendar to the epoch.
                c?.timeInMillis = it.date
            } catch (e: IOException) {
                c = null
            } finally {
                (it as? HttpURLConnection)?.disconnect()
            }
        } ?: onSuccess(c)
        onComplete {
            onSuccess(c)
        }
    }
}

/**
 * Parses in the default time zone; a string that does not match the pattern throws ParseException.
 */
fun String.toTimeInMillis(): Long {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    return sdf.parse(this).time
}

/**
 * When nobody is logged in, the click opens LoginActivity and onClick does not run, nor is it
 * replayed after login.
 */
fun View.setOnClickListenerWithAuth(onClick: View.() -> Unit) {
    setOnClickListener {
        if (DriverApp.isLogin()) {
            onClick()
        } else {
            context.startActivity<LoginActivity>()
        }
    }
}

/**
 * The receiver is seconds, cut down to whole minutes. 7500 gives 125 minutes, so "2小时5分钟". The
 * hour form needs more than 60 minutes, so 3600 gives "60分钟".
 */
fun Int.formatTime(): String {
    val min = this / 60
    return if (min > 60) "${min / 60}小时${min % 60}分钟" else "${min}分钟"
}

/**
 * Maps each digit on its own, so "105" gives "一零五" rather than a spoken number; any other
 * character is dropped.
 */
fun String.toChinese():String{
    val sb = StringBuilder()
    this.forEach {
        when(it){
            '1' -> sb.append("一")
            '2' -> sb.append("二")
            '3' -> sb.append("三")
            '4' -> sb.append("四")
            '5' -> sb.append("五")
            '6' -> sb.append("六")
            '7' -> sb.append("七")
            '8' -> sb.append("八")
            '9' -> sb.append("九")
            '0' -> sb.append("零")
            else -> Unit
        }
    }
    return sb.toString()
}

/**
 * A missing package raises NameNotFoundException, which is caught and answered with false.
 */
fun Context.isAppInstalled(packageName: String):Boolean{
    try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return packageInfo != null
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return false
}

fun View.setOnClickListenerWithDelay(onClick: (View) -> Unit) {
    setOnClickListener {
        println("<top>.setOnClickListenerWithDelay")
        val currentClickTime = System.currentTimeMillis()
        // lastClickTime is updated even when a click is ignored, so taps kept under 1000 ms apart
        // all stay ignored until a full second passes.
        val flag = currentClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME
        lastClickTime = currentClickTime
        if (flag) {
            onClick(it)
        }
    }
}

fun View.setOnDoubleClickListener(onDoubleClick: (View) -> Unit) {
    setOnClickListener {
        val currentClickTime = System.currentTimeMillis()
        // The first click only records its time, and a second click within 300 ms fires. A third
        // quick click fires again, because every click resets lastClickTime.
        val flag = currentClickTime - lastClickTime <= MIN_DOUBLE_CLICK_DELAY_TIME
        lastClickTime = currentClickTime
        if (flag) {
            onDoubleClick(it)
        }
    }
}

// "lat,lng" in GCJ-02 to "lat,lng" in BD-09
fun String.toBD09(): String {
    // The output keeps the input order, latitude first.
    val list = split(",")
    val bd = CoordinateConverter.gcj02_To_Bd09(list[0].toDouble(), list[1].toDouble())
    return "${bd.latitude},${bd.longitude}"
}

/**
 * Handler() binds to the calling thread's Looper, so this must be called from a thread that has
 * one, such as the main thread; the runnable then runs on that thread.
 */
inline fun delay(delayMillis: Long, crossinline runnable: () -> Unit) {
    Handler().postDelayed({runnable.invoke()},delayMillis)
}
