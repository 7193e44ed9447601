/*
 * A fragment that runs the most recently set callback when its view is destroyed, or nothing if
 * none was set.
 */
package com.evrario.lib.support.websdk.network.core.recorder.fragment

import androidx.fragment.app.Fragment

class ObserverFragment : Fragment() {

    private var mOnDestroyCallback: (() -> Unit)? = null

    override fun onDestroyView() {
        super.onDestroyView()
        mOnDestroyCallback?.invoke()
    }

    fun setDestroyCallback(onDestroyCallback: () -> Unit) {
        this.mOnDestroyCallback = onDestroyCallback
    }
}
