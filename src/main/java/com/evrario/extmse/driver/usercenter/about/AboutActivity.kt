/*
 * Shows an about screen with a title, a back button and version text. The companion's start
 * launches it. onCreate sends the user home and finishes when restored from saved state, and
 * otherwise fills the layout. An event bus subscriber closes the screen on events of type 401.
 */
package com.evrario.extmse.driver.usercenter.about

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseTitleActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.base.setStatusBarTextColor
import com.evrario.extmse.driver.event.EventBean
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.activity_about.*
import org.greenrobot.eventbus.Subscribe

class AboutActivity : BaseTitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null != savedInstanceState) {
            goHomeActivity()
            finish()
            return
        }
        setContentLayoutRes(R.layout.activity_about)
        titleView.setTitleText(getString(R.string.about))
        // The back press runs first, then the click is recorded for view tracking.
        titleView.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
                UatuViewTrackingManager.trackViewOnClick(view)
            }
        })
        setStatusBarTextColor(true)
        // The version is a fixed string appended to the localized label, not read from the
        // installed package.
        tv_version_text.text = getString(R.string.version) + "v6.8.0"
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        when (event.type) {
            401 -> finish()
        }
    }

    companion object {
        fun start(activity: Activity) {
            val itGo = Intent(activity, AboutActivity::class.java)
            activity.startActivity(itGo)
        }
    }
}
