/*
 * Size and clearing both walk the same directory list. Size counts file lengths only and is shown
 * in B, KB, MB or GB.
 */
package com.norvaria.driver.util

import android.content.Context
import java.io.File

/**
 * The app's cache: the internal cache directory and, when present, the external one.
 */
object CacheUtil {

    fun getTotalCacheSize(context: Context): String = formatSize(cacheDirs(context).sumOf { size(it) })

    fun clearAllCache(context: Context): Boolean =
        cacheDirs(context).all { dir -> dir.listFiles()?.all { it.deleteRecursively() } ?: true }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun size(dir: File): Long = dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }

    private fun formatSize(size: Long): String = when {
        // For example, 1536 bytes gives "1.50KB".
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format("%.2fKB", size / 1024.0)
        size < 1024 * 1024 * 1024 -> String.format("%.2fMB", size / 1024.0 / 1024.0)
        else -> String.format("%.2fGB", size / 1024.0 / 1024.0 / 1024.0)
    }
}
