// Small working replacement of the lepinkeji image loader's ImageView.load: shows a Bitmap or a resource (round when
// asked); a URL is fetched off the main thread and shown when it decodes, the placeholder (or the current image when
// none is given) meanwhile and when it fails.
package com.lepinkeji.imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

private val http = OkHttpClient()
private val main = Handler(Looper.getMainLooper())

fun ImageView.load(src: Any?, circle: Boolean = false, placeholder: Int = 0) {
    when {
        src is Bitmap -> show(src, circle)
        src is Int -> {
            val bitmap = if (circle) BitmapFactory.decodeResource(resources, src) else null
            if (bitmap != null) show(bitmap, true) else setImageResource(src)
        }
        else -> {
            if (placeholder != 0) load(placeholder, circle)
            (src as? String)?.toHttpUrlOrNull()?.let { fetch(Request.Builder().url(it).build(), circle) }
        }
    }
}

private fun ImageView.fetch(request: Request, circle: Boolean) {
    http.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {}

        override fun onResponse(call: Call, response: Response) {
            val bitmap = response.use { if (it.isSuccessful) BitmapFactory.decodeStream(it.body!!.byteStream()) else null }
            if (bitmap != null) main.post { show(bitmap, circle) }
        }
    })
}

private fun ImageView.show(bitmap: Bitmap, circle: Boolean) {
    if (circle) setImageDrawable(RoundedBitmapDrawableFactory.create(resources, bitmap).apply { isCircular = true })
    else setImageBitmap(bitmap)
}
