/*
 * Fingerprints the installed package file found through DriverApp's packageCodePath. getApkSHA
 * takes a SHA-1 hash over the whole file, and getDexCRC reads the CRC stored for its classes.dex
 * entry. Both print the stack trace and return null when the read throws an exception they catch.
 */
package com.norvaria.driver.util

import com.norvaria.driver.DriverApp
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.ZipFile

object APKCheckUtil {

    fun getApkSHA(): String? {
        val apkPath: String = DriverApp.instance.packageCodePath
        try {
            val digest = MessageDigest.getInstance("SHA-1")
            val data = ByteArray(1024)
            var len: Int
            val inputStream = FileInputStream(File(apkPath))
            len = inputStream.read(data)
            // read returns -1 at end of file, which ends the loop.
            while (len > 0) {
                digest.update(data, 0, len)
                len = inputStream.read(data)
            }
            // Signum 1 reads the digest as a positive number; toString(16) drops leading zeros, so
            // the hex may be shorter than 40 characters.
            val sha1 = BigInteger(1, digest.digest()).toString(16)
            inputStream.close()
            return sha1
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun getDexCRC(): Long? {
        val apkPath: String = DriverApp.instance.packageCodePath
        try {
            val dexEntry = ZipFile(apkPath).getEntry("classes.dex")
            return dexEntry.crc
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }
}
