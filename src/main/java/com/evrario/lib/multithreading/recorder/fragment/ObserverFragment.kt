/*
 * Runs a callback, set through setDestroyCallback, each time the fragment's view is destroyed;
 * with none set, nothing happens.
 */
package com.evrario.lib.multithreading.recorder.fragment

import androidx.fragment.app.Fragment

internal class ObserverFragment : Fragment() {

    private var mOnDestroyCallback: (() -> Unit) ? = null

    override fun onDestroyView() {
        super.onDestroyView()
        mOnDestroyCallback?.invoke()
    }

    fun setDestroyCallback(onDestroyCallback: () -> Unit) {
        mOnDestroyCallback = onDestroyCallback
    }

}
