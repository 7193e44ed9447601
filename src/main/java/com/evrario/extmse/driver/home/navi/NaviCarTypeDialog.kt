/*
 * Shows a full-screen dialog that lets the driver pick one of two car types for navigation and
 * reports the choice to a callback as the string "0" or "1". showDialog stores the callback and
 * opens the dialog. A tap on either option or on the close button goes through onClick, which
 * fires the callback only for the two options, then dismisses and logs the click for tracking.
 */
package com.evrario.extmse.driver.home.navi

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class NaviCarTypeDialog(context: Activity) : Dialog(context, R.style.Dialog),View.OnClickListener{

    /**
     * Holds the callback from the latest showDialog call; while it is null, option taps only
     * dismiss.
     */
    private var itemClickListener: ((type: String) -> Unit)? = null

    init {
        // This has to run before initViews calls setContentView, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews()
    }

    private fun initViews() {
        setContentView(View.inflate(context, R.layout.view_navi_car_type_list_dialog, null))
        // Taps outside the panel are ignored, so closing goes through one of the buttons or the
        // back key.
        setCanceledOnTouchOutside(false)

        val windowWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2pxApp(30f)
        // Each option's height is 14/63 of the dialog width, which is the screen width less 30dp;
        // e.g. a 1080px screen at density 3 gives a width of 990px and a height of 220px.
        val itemHeight = windowWidth * 14 / 63

        findViewById<TextView>(ViewIds.normalCarNaviTypeTv).setOnClickListener(this)
        findViewById<TextView>(ViewIds.normalCarNaviTypeTv).layoutParams.height = itemHeight
        findViewById<TextView>(ViewIds.trunkCarNaviTypeTv).setOnClickListener(this)
        findViewById<TextView>(ViewIds.trunkCarNaviTypeTv).layoutParams.height = itemHeight
        findViewById<ImageView>(ViewIds.btnClose).setOnClickListener(this)
    }

    fun showDialog(itemClickListener : (type: String) -> Unit){
        this.itemClickListener = itemClickListener
        show()
    }

    override fun dismiss() {
        // Returns early when the dialog is not showing, so repeated dismiss calls do nothing.
        if(!isShowing){
            return
        }
        super.dismiss()
    }

    override fun onClick(v: View?) {
        // The close button matches neither branch, so it only dismisses and never calls the
        // listener.
        when(v?.id){
            R.id.normalCarNaviTypeTv -> {//小车
                this.itemClickListener?.invoke("0".toString())
            }
            R.id.trunkCarNaviTypeTv -> {//大车
                this.itemClickListener?.invoke("1".toString())
            }
        }
        dismiss()
        // Tracking runs after dismiss and gets the tapped view, including the close button.
        UatuViewTrackingManager.trackViewOnClick(v)
    }

    override fun show() {
        if(isShowing){
            return
        }
        // On each show the window attributes are set before super.show, so the dialog fills the
        // screen with its content centred; a call while already visible returns above without
        // touching them.
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = params
        super.show()
    }
}
