/*
 * Base screen that inflates a shared layout holding a title bar, then lets subclasses add their
 * own content beneath it. onCreate builds the root view and calls initTitleView. initTitleView
 * wires the back button to finish the activity and track the click, and shows the stored title
 * rendered as HTML. Content can only be attached after onCreate, because both attach methods need
 * the root view.
 */
package com.evrario.extmse.driver.base

import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.util.getPixelSize
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * desc   :  标题Activity
 *
 */
open class BaseTitleActivity : BaseActivity() {

    lateinit var titleView: TitleView
    lateinit var mRootView: ViewGroup
    private lateinit var mContentView: View
    private var title = ""
    /**
     * 设置标题栏  Title
     */
    protected open fun initTitleView() {
        titleView = findViewById(R.id.view_title)
        titleView.setLeftClickListener(View.OnClickListener {
            this.finish()
            UatuViewTrackingManager.trackViewOnClick(it)
        })
        titleView.getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        titleView.setTitleTextColor(getColor2(R.color.color_333333))
        titleView.setTitle(Html.fromHtml(title))
    }

    /**
     * 展示内容页
     */
    fun attachContentView(contentView: View, params: ViewGroup.LayoutParams) {
        this.mContentView = contentView
        mRootView.addView(contentView, params)
    }

    /**
     * The title is only stored here; initTitleView reads it once during onCreate, so it must be
     * set before super.onCreate for it to show.
     */
    fun setTitle(title: String) {
        this.title = title
    }

    fun setContentLayoutRes(layoutRes: Int) {
        mContentView = View.inflate(this, layoutRes, null)
        attachContentView(mContentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRootView = View.inflate(this, R.layout.activity_base_title_activity, null)  as ViewGroup
        setContentView(mRootView)
        initTitleView()
    }
}
