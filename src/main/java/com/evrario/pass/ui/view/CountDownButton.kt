/*
 * A Button that counts down the seconds after a code request, labelling itself with the remaining
 * time and staying disabled until it ends. It is enabled only when both publicEnabled, set by the
 * owner, and privateEnabled, set by the countdown, are true. Ticks run on a main-looper Handler
 * once per second through CountDownTicker. finishTimeMillis, measured on elapsedRealtime, lets
 * onTick recompute the remaining seconds. The countingDown flag ensures onFinishListener fires at
 * most once per countdown.
 */
package com.evrario.pass.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.Button
import com.evrario.pass.ui.R

class CountDownButton : Button {
    private var remainingSeconds:Int = 0
    private var finishTimeMillis:Long = 0
    private var countingDown:Boolean = false
    private var onFinishListener: (() -> Unit)? = null
    private var publicEnabled = true
    private var privateEnabled = true
    private val handler: Handler = Handler(Looper.getMainLooper())
    constructor(context: Context): super(context) {
        initialize()
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        initialize()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr:Int): super(context, attrs, defStyleAttr){
        initialize()
    }

    private val ticker = CountDownTicker()
    private fun initialize() {

    }

    // Resumes the countdown from the stored finish time, or ends it if that time has passed.
    fun onTick() {
        // elapsedRealtime is unaffected by wall-clock changes, so the deadline survives a changed
        // system time.
        val elapsedMs = SystemClock.elapsedRealtime()
        if (elapsedMs > finishTimeMillis) {
            setPrivateEnableFlag(true)
            text = context.getString(R.string.vcode)
            if (countingDown) {
                countingDown = false
                onFinishListener ?.invoke()
            }
        } else {
            // For example, with a finish time 30 500 ms away, integer division gives 30 seconds.
            remainingSeconds = ((finishTimeMillis - SystemClock.elapsedRealtime())/1000).toInt()
            handler.post(ticker)
        }
    }


    fun startCountDown(counts: Int) {
        if(counts > 0){
            remainingSeconds = counts
            // For example, a count of 60 sets the deadline 60 000 ms after now.
            finishTimeMillis = SystemClock.elapsedRealtime() + remainingSeconds * 1000
            setPrivateEnableFlag(false)
            countingDown = true
            handler.post(ticker)
        }
    }

    private fun setPrivateEnableFlag(b: Boolean) {
        privateEnabled = b
        setEnabledState(b)
    }

    /**
     * All three inputs must be true for the button to be enabled. For example, while
     * privateEnabled is false the button stays disabled whatever the owner passes.
     */
    fun setEnabledState(enabled:Boolean) {
        isEnabled = publicEnabled && privateEnabled && enabled
    }

    /**
     * Only drops pending ticks. The text, the flags and countingDown keep their current values.
     */
    fun cancelCountDown() {
        handler.removeCallbacksAndMessages(null)
    }

    fun setOnCountDownFinishListener(listener: () -> Unit) {
        onFinishListener = listener
    }

    fun setPublicEnableFlag(enabled: Boolean) {
        publicEnabled = enabled
        setEnabledState(enabled)
    }

    /**
     * Each run shows the current count and then decrements it. A count of 3 shows 3, 2, 1 and 0,
     * and then the else branch restores the normal label.
     */
    inner class CountDownTicker():Runnable{
        override fun run() {
            text = context.getString(R.string.request_vcode_again) + "(${remainingSeconds})"
            // Removing this runnable first prevents two tick chains when it is posted again while
            // still pending.
            handler.removeCallbacks(this)
            if (remainingSeconds > 0){
                --remainingSeconds
                handler.postDelayed(this, 1000)
            }else{
                setPrivateEnableFlag(true)
                text = context.getString(R.string.vcode)
                if (countingDown) {
                    countingDown = false
                    onFinishListener?.invoke()
                }

            }
        }
    }
}
