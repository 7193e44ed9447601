/*
 * Base fragment whose final onCreateView wraps subclass content in a fixed layout with a title bar
 * and a status bar spacer. The title bar is set up first, with the back click popping the
 * fragment, and is handed to onTitleViewCreated. Only then is onCreateContentView asked for the
 * content, which goes into the frame. Last, the spacer is sized to the status bar height and the
 * status bar is made translucent, so the layout draws beneath it.
 */
package com.evrario.extmse.driver.base

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.util.getPixelSize
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * desc   :  固有样式标题的Fragment
 */
abstract class BaseTitleFragment: BaseFragment() {

    protected lateinit var mRootView: View
    protected lateinit var mTitleView: TitleView




    private fun initTitle() {
        mTitleView = mRootView.findViewById(R.id.titleView)
        mTitleView.setLeftClickListener(View.OnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        })
        mTitleView.getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        mTitleView.setTitleTextColor(getColor2(R.color.color_333333))
        onTitleViewCreated(mTitleView)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.fragment_base_title, container, false)
        val fragmentContent = mRootView.findViewById<FrameLayout>(R.id.baseTitleFragmentContentFl)
        initTitle()
        fragmentContent.addView(onCreateContentView(inflater, container, savedInstanceState))


        val statusStubView = mRootView.findViewById<View>(R.id.statusStubView)
        statusStubView.layoutParams.height = DeviceHelper.getStatusBarHeight(mActivity)
        DeviceHelper.setTranslucentStatus(mActivity)
        return mRootView
    }

    abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View


    /**
     * Called from onCreateView before onCreateContentView, so subclass content views do not exist
     * yet; it does nothing by default.
     */
    protected open fun onTitleViewCreated(titleView: TitleView) {

    }

}
