/*
 * Builds each screen as a frame with a title bar above a content area. The final onCreateView
 * inflates a shared layout, wires the bar's back button and then asks the subclass for its content
 * view to place in the frame. Subclasses customize the bar through onTitleViewCreated, which runs
 * before the content view exists.
 */
package com.evrario.pass.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.uatu2.tracking.UatuViewTrackingManager

abstract class BaseTitleFragment : SupportFragment() {

    protected lateinit var mTitleView: PassTitleBar
    protected lateinit var mRootView: View

    abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?,
                                     savedInstanceState: Bundle?): View

    /**
     * Final, so every subclass gets the same frame. The title is set up before
     * onCreateContentView, so mTitleView is already initialized while the subclass builds its
     * content.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.lib_pass_fragment_pass_base_title, container, false)
        val contentFl = mRootView.findViewById<FrameLayout>(ResourceIds.contentFl)
        initTitle()
        contentFl.addView(onCreateContentView(inflater, container, savedInstanceState))
        return mRootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initTitle() {
        mTitleView = mRootView.findViewById(ResourceIds.titleView)
        mTitleView.apply {
            setLeftDrawable(R.drawable.lib_pass_navbar_icon_back)
            // The back arrow pops this screen through SupportFragment.pop, then records the click.
            setLeftOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    pop()
                    UatuViewTrackingManager.trackViewOnClick(v)
                }
            })
            onTitleViewCreated(this)
        }
    }

    protected open fun onTitleViewCreated(titleView: PassTitleBar) {

    }
}
