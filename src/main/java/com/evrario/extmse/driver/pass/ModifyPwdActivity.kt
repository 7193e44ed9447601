/*
 * Hosts PassManager's ResumeFlow inside the containerFl layout, below a status-bar spacer whose
 * height is set at run time. A login-success result from the flow logs the session out and shows
 * the password-modified message. A cancel result closes the screen. A recreated instance goes home
 * instead of restarting the flow.
 */
package com.evrario.extmse.driver.pass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import app.extensions.getStatusBarHeight
import app.extensions.height
import app.extensions.sf
import app.extensions.wrapActivity
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.pass.ui.PassFlow
import com.evrario.pass.ui.PassFlowResult
import com.evrario.pass.ui.PassManager

/**
 * Runs the pass module's password change flow.
 */
class ModifyPwdActivity : BaseActivity() {
    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, ModifyPwdActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the system recreated this screen, so the flow is not rebuilt and
        // the user is sent home.
        if (savedInstanceState != null) {
            this.goHomeActivity()
            finish()
            return
        }
        setContentView(R.layout.activity_modify_pwd)
        val statusView = findViewById<View>(ViewIds.statusView)
        // The spacer takes the status bar height, so the flow's content starts below the status
        // bar.
        statusView.sf().height(this@ModifyPwdActivity.wrapActivity().getStatusBarHeight())

        val passFlow = PassFlow.ResumeFlow
        PassManager.instance.startFlow(passFlow, this@ModifyPwdActivity,
            callback = { result ->
                when (result) {
                    is PassFlowResult.LoginSuccessResult -> {
                        // A successful resume means the password was changed, so the old session
                        // is cleared before the message is shown.
                        DriverSession.logout()
                        ToastFacade.showError(getString(R.string.password_has_been_modifyed))
                    }
                    // Only these two results are handled, and any other result leaves the screen
                    // as it is.
                    PassFlowResult.LoginCancelResult -> {
                        finish()
                    }
                }
            }, containerId = R.id.containerFl)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true after finish keeps the default back handling from running, so back closes
        // the whole screen instead of stepping through the flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
