/*
 * Image view that spins on demand. startRotation builds and starts an endlessly repeating 0–360°
 * rotation, and stopRotation cancels it.
 */
package com.evrario.extmse.driver.print.boxsign.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 旋转图片
 */
class RotateImageView
@JvmOverloads
constructor(context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var animator: ObjectAnimator? = null
    private var duration: Long = 2000

    fun startRotation(duration: Long){
        this.duration = duration
        // Each call creates a new animator and overwrites the field. stopRotation only cancels the
        // one stored last.
        animator = ObjectAnimator.ofFloat(this, "rotation", 0.0f, 360.0f)
        animator?.duration = this.duration
        animator?.repeatCount = ObjectAnimator.INFINITE
        animator?.repeatMode = ObjectAnimator.RESTART
        animator?.start()
    }

    fun stopRotation(){
        animator?.cancel()
    }
}
