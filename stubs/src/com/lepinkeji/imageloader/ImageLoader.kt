// Small working replacement of the lepinkeji image loader's ImageView.load: shows a Bitmap or a resource (round when
// asked); nothing is fetched, so a URL shows the placeholder (or keeps the current image when none is given).
package com.lepinkeji.imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

fun ImageView.load(src: Any?, circle: Boolean = false, placeholder: Int = 0) {
    when {
        src is Bitmap -> show(src, circle)
        src is Int -> {
            val bitmap = if (circle) BitmapFactory.decodeResource(resources, src) else null
            if (bitmap != null) show(bitmap, true) else setImageResource(src)
        }
        placeholder != 0 -> load(placeholder, circle)
    }
}

private fun ImageView.show(bitmap: Bitmap, circle: Boolean) {
    if (circle) setImageDrawable(RoundedBitmapDrawableFactory.create(resources, bitmap).apply { isCircular = true })
    else setImageBitmap(bitmap)
}
