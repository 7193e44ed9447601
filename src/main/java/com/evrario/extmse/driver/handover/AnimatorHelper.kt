package com.evrario.extmse.driver.handover

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

object AnimatorHelper {
    /** Runs onEnd once the animator has finished (or been cancelled and ended). */
    fun addOnAnimationEnd(animator: Animator, onEnd: () -> Unit) {
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = onEnd()
        })
    }
}
