/*
 * Records microphone audio to an MPEG-4 AAC file in a SoundRecorder folder on external storage,
 * and on stop stores that file's path and the recording length in shared preferences. startRecord
 * picks a fresh file name and then configures and starts a MediaRecorder; stopRecording must
 * follow on the same instance to stop it, save the results and drop the recorder. The context is
 * held weakly, so if it is gone the name prefix becomes the text null and the preferences are not
 * written.
 */
package com.norvaria.driver.util

import android.content.Context
import android.media.MediaRecorder
import android.os.Environment
import android.util.Log
import com.norvaria.driver.R
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.TimerTask

class Recorder(context: Context) {

    private val context = WeakReference(context)

    private var mRecorder: MediaRecorder? = null
    private var mFileName: String? = null
    private var mFilePath: String? = null
    private var mStartingTimeMillis: Long = 0
    private var mElapsedMillis: Long = 0
    private var mIncrementTimerTask: TimerTask? = null

    companion object {
        private const val LOG_TAG = "Recorder"
    }

    fun startRecord() {
        setFileNameAndPath()

        mRecorder = MediaRecorder()
        // The setters follow the order MediaRecorder requires: source before format, and format
        // before the output file and encoder, all before prepare.
        mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mRecorder!!.setOutputFile(mFilePath)
        mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mRecorder!!.setAudioChannels(1)

        mRecorder!!.setAudioSamplingRate(44100)
        mRecorder!!.setAudioEncodingBitRate(192000)

        try {
            mRecorder!!.prepare()
            mRecorder!!.start()
            // The start time is taken only after start succeeds; stopRecording subtracts it from
            // the current time to get the elapsed length.
            mStartingTimeMillis = System.currentTimeMillis()
        } catch (e: IOException) {
            Log.e(LOG_TAG, "prepare() failed")
            // Nothing is recording, so the recorder is let go.
            mRecorder!!.release()
            mRecorder = null
        }
    }

    private fun setFileNameAndPath() {
        var f: File

        // The loop retries with a newer millisecond timestamp while a regular file of that name
        // exists, so an earlier recording is not overwritten.
        do {
            mFileName = "${context.get()?.getString(R.string.default_file_name)}_${System.currentTimeMillis()}.mp4"
            mFilePath = Environment.getExternalStorageDirectory().absolutePath
            mFilePath += "/SoundRecorder/" + mFileName
            f = File(mFilePath!!)
        } while (f.exists() && !f.isDirectory)
    }

    /**
     * Does nothing unless startRecord got the recorder going.
     */
    fun stopRecording() {
        if (mRecorder == null) return
        mRecorder!!.stop()
        mElapsedMillis = System.currentTimeMillis() - mStartingTimeMillis
        mRecorder!!.release()

        // The keys audio_path and elpased hold only the latest recording, since each stop
        // overwrites them.
        context.get()?.getSharedPreferences("sp_name_audio",Context.MODE_PRIVATE)
            ?.edit()
            ?.putString("audio_path", mFilePath)
            ?.putLong("elpased", mElapsedMillis)
            ?.apply()

        if (mIncrementTimerTask != null) {
            mIncrementTimerTask!!.cancel()
            mIncrementTimerTask = null
        }

        // Clearing the field makes a second stopRecording call return early at the null check.
        mRecorder = null
    }
}
