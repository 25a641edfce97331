/*
 * Keeps a raw audio resource playing in a loop while the service runs. onCreate prepares the
 * player with a partial wake lock, and each start command begins playback on a background thread.
 * onDestroy stops and releases the player, which must not be used after that.
 */
package com.norvaria.driver.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import android.os.PowerManager
import com.norvaria.driver.R
import org.jetbrains.anko.doAsync

class PlayerMusicService : Service() {

    private lateinit var mMediaPlayer: MediaPlayer

    override fun onCreate() {
        super.onCreate()
        mMediaPlayer = MediaPlayer.create(applicationContext, R.raw.no_voice)
        //不释放 CPU
        mMediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK)
        mMediaPlayer.isLooping = true
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    // The intent is null when the system restarts the sticky service.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        doAsync { startPlayMusic() }
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY
    }

    private fun startPlayMusic() {
        mMediaPlayer.start()
    }

    private fun stopPlayMusic() {
        mMediaPlayer.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPlayMusic()
        mMediaPlayer.release()
    }

}
