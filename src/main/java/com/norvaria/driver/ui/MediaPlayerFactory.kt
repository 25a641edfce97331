/*
 * Function object that returns a new MediaPlayer on each call.
 */
package com.norvaria.driver.ui

import android.media.MediaPlayer

object MediaPlayerFactory : () -> MediaPlayer {
    override fun invoke() = MediaPlayer()
}
