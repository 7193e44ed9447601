/*
 * Routes the user at launch. If the activity was only brought to the front of an existing task, it
 * finishes at once; otherwise it sends the user to the home screen or the login page, and it
 * always closes itself afterwards.
 */
package com.evrario.extmse.driver

import android.content.Intent
import android.os.Bundle
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.util.AppInitializer
import com.evrario.pass.ui.LoginStatus
import com.evrario.pass.ui.PassManager

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var intent = intent
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        // Only an explicit false skips initialization and goes straight to the login page.
        if (DriverSession.getPolicyAgreed() != false) {
            AppInitializer.init(SfApplication.instance)
            // Skipping login needs both a status other than NOTLOGIN and cached user info.
            if (PassManager.getLoginStatus() != LoginStatus.NOTLOGIN && CacheManager.userInfo != null) {
                DriverSession.setCookies()
                HomeActivity.start(this)
            } else {
                DriverSession.openLoginPage()
            }
        } else {
            DriverSession.openLoginPage()
        }
        finish()
    }

}
