/*
 * Converts a Bitmap to and from PNG bytes for Room, and passes null through unchanged in both
 * directions.
 */
package com.norvaria.driver.db

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.room.TypeConverter
import java.io.ByteArrayOutputStream

/**
 * Stores Login.avatar as PNG bytes.
 */
class BitmapConverter {
    @TypeConverter
    fun fromBitmap(bitmap: Bitmap?): ByteArray? = bitmap?.let {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        it.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.toByteArray()
    }

    /**
     * decodeByteArray returns null when the bytes cannot be decoded.
     */
    @TypeConverter
    fun toBitmap(bytes: ByteArray?): Bitmap? = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
