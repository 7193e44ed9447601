/*
 * Frees each MediaPlayer once its playback finishes normally.
 */
package com.evrario.extmse.driver.util

import android.media.MediaPlayer

object PlayerCompletionListener:MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer) {
        player.release()
    }
}
