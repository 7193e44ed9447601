package com.evrario.extmse.driver.util

import android.media.MediaPlayer

object PlayerErrorListener: MediaPlayer.OnErrorListener{
    override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
        // Returning true means the completion listener isn't called, so the player is released
        // only once.
        player?.release()
        return true //true if the method handled the error, false if it didn't. Returning false causes the OnCompletionListener to be called.
    }
}
