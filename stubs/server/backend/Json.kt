// Small working replacement of the app's backend: JSON, time, money and geometry helpers.
package backend

import com.google.gson.Gson
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

val gson = Gson()
const val DAY = 24 * 3600 * 1000L

/** One request: its URL (identity and other query parameters) and its form fields (first value of each name). */
class Call(val url: HttpUrl, body: String) {
    val form = body.split("&").filter { "=" in it }.map { it.split("=", limit = 2).map { s -> URLDecoder.decode(s, "UTF-8") } }
        .groupBy({ it[0] }, { it[1] }).mapValues { it.value.first() }

    fun q(name: String) = url.queryParameterValues(name).firstOrNull { !it.isNullOrEmpty() }

    operator fun get(name: String) = form[name] ?: q(name)
}

fun now() = System.currentTimeMillis()
fun time(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(ms))
fun day(ms: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(ms))
fun parseTime(s: String?) = s?.let { runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(it).time }.getOrNull() }
fun startOfToday() = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
fun round2(v: Double) = Math.round(v * 100) / 100.0
fun money(v: Double) = String.format(Locale.US, "%.2f", v)
fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

/** Straight distance in km between two "lat,lng" points. */
fun km(a: String, b: String): Double {
    val (la1, lo1) = a.split(",").map { it.trim().toDouble() }
    val (la2, lo2) = b.split(",").map { it.trim().toDouble() }
    val x = Math.toRadians(lo2 - lo1) * cos(Math.toRadians((la1 + la2) / 2))
    val y = Math.toRadians(la2 - la1)
    return sqrt(x * x + y * y) * 6371.0
}

/** The app sends and reads BD-09 points; the map tab draws GCJ-02. Returns (lat, lng). */
fun bd09ToGcj02(lat: Double, lng: Double): Pair<Double, Double> {
    val x = lng - 0.0065
    val y = lat - 0.006
    val z = sqrt(x * x + y * y) - 0.00002 * sin(y * Math.PI * 3000 / 180)
    val theta = atan2(y, x) - 0.000003 * cos(x * Math.PI * 3000 / 180)
    return z * sin(theta) to z * cos(theta)
}

/** The reverse of [bd09ToGcj02]: a gathered GCJ-02 point as the server keeps it. Returns (lat, lng). */
fun gcj02ToBd09(lat: Double, lng: Double): Pair<Double, Double> {
    val z = sqrt(lng * lng + lat * lat) + 0.00002 * sin(lat * Math.PI * 3000 / 180)
    val theta = atan2(lat, lng) + 0.000003 * cos(lng * Math.PI * 3000 / 180)
    return z * sin(theta) + 0.006 to z * cos(theta) + 0.0065
}

fun flat(vararg pairs: Pair<String, Any?>) = linkedMapOf(*pairs)
fun ok(data: Any?) = flat("returnCode" to "00", "message" to "成功", "data" to data)
fun reply(code: String, message: String) = flat("returnCode" to code, "message" to message)

fun httpDate(): String = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())

fun jsonResponse(body: Any) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

fun htmlResponse(title: String, body: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
    .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>$title</title></head><body><h3>$title</h3>$body</body></html>")
