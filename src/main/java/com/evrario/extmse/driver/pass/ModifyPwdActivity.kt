package com.evrario.extmse.driver.pass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import app.common.ui.view.extensions.getStatusBarHeight
import app.common.ui.view.extensions.setHeight
import app.common.ui.view.extensions.wrap
import app.common.ui.view.extensions.wrapActivity
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.cache.CacheManager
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
        if (savedInstanceState != null) {
            this.goHomeActivity()
            finish()
            return
        }
        setContentView(R.layout.activity_modify_pwd)
        val statusView = findViewById<View>(ViewIds.statusView)
        statusView.wrap().setHeight(this@ModifyPwdActivity.wrapActivity().getStatusBarHeight())

        val passFlow = PassFlow.ResumeFlow.instance
        PassManager.instance.startFlow(passFlow, this@ModifyPwdActivity,
            invoker = { result ->
                when (result) {
                    is PassFlowResult.LoginSuccessResult -> {
                        CacheManager.logout()
                        ToastFacade.showError(getString(R.string.password_has_been_modifyed))
                    }
                    PassFlowResult.LoginCancelResult.instance -> {
                        finish()
                    }
                }
            }, fragmentViewId = R.id.containerFl)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
