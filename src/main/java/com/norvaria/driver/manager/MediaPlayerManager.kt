/*
 * Gives any implementer that supplies a MediaPlayer default methods to play a raw resource and to
 * stop and release that player.
 */
package com.norvaria.driver.manager

import android.media.MediaPlayer
import com.norvaria.driver.DriverApp

interface MediaPlayerManager {
    val mp: MediaPlayer

    /**
     * 播放语音
     */
    fun playMedia(resId: Int, isLooping: Boolean = false, onCompletion: (MediaPlayer) -> Unit = {}) {
        try {
            // Reset first so the same player can take a new data source on every call.
            mp.reset()
            val afd = DriverApp.instance.resources.openRawResourceFd(resId)
            mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            mp.setOnCompletionListener(onCompletion)
            mp.isLooping = isLooping
            mp.prepare()
            mp.start()
        } catch (e: Exception) {
        }
    }

    fun releaseMedia(){
        if (mp.isPlaying)
            mp.stop()
        mp.release()
    }
}
