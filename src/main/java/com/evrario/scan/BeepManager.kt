/*
 * Plays a short, quiet beep after a successful scan, using one MediaPlayer prepared from a raw
 * resource. setBeepResId and updateBeepState decide whether beeping is on, from the ringer mode
 * and the resource id, and create the player only when beeping is on and none exists yet;
 * playBeepAndVibrate then just starts it. updateBeepState, playBeepAndVibrate, close and onError
 * are synchronized on the instance, and close releases the player so a later updateBeepState can
 * rebuild it.
 */
package com.evrario.scan

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import java.io.Closeable
import java.io.IOException

/**
 * 处理成功扫码的音效和震动效果
 */
internal class BeepManager(
    @SuppressLint("StaticFieldLeak") private val context: Context,
    beepResId: Int = 0
) : MediaPlayer.OnErrorListener, Closeable {

    private var mediaPlayer: MediaPlayer? = null
    private var beepEnabled = false
    private var vibrateEnabled = false
    private var beepResId = 0

    init {
        setBeepResId(beepResId)
    }

    /**
     * If the resource cannot be read or preparing throws IOException, the half-built player is
     * released and null is returned; other exceptions propagate to the caller.
     */
    private fun createPlayer(context: Context): MediaPlayer? {
        val player = MediaPlayer()
        return try {
            context.resources.openRawResourceFd(beepResId).use {
                player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            player.setOnErrorListener(this)
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            player.isLooping = false
            player.setVolume(beepVolume, beepVolume)
            player.prepare()
            player
        } catch (e: IOException) {
            player.release()
            null
        }
    }

    @Synchronized
    fun playBeepAndVibrate() {
        if (beepEnabled && mediaPlayer != null) {
            mediaPlayer!!.start()
        }
        if (vibrateEnabled) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(vibrateDuration)
        }
    }

    fun setBeepResId(beepResId: Int) {
        this.beepResId = beepResId
        updateBeepState()
    }

    @Synchronized
    fun updateBeepState() {
        // Beeping needs the normal ringer mode and a positive id, so the default id of 0 keeps it
        // off.
        beepEnabled = isRingerModeNormal(context) && beepResId > 0
        if (beepEnabled && mediaPlayer == null) {
            mediaPlayer = createPlayer(context)
        }
        vibrateEnabled = false
    }

    @Synchronized
    override fun close() {
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    @Synchronized
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Any error except server death drops the player and rebuilds it if beeping is still
        // enabled; returning true marks the error as handled.
        if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            close()
            updateBeepState()
        }
        return true
    }

    companion object {
        private const val vibrateDuration = 200L
        private const val beepVolume = 0.10f

        private fun isRingerModeNormal(context: Context): Boolean {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL)
        }
    }
}
