/*
 * Reads the source and account query parameters from the launching URI. It then either reuses a
 * cached user or runs a password login through PassManager; a link that fails the check marks the
 * session logged out. Each of these paths starts HomeActivity, except a failed login, which logs
 * out instead.
 */
package com.evrario.extmse.driver.pass

import android.os.Bundle
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.util.AppInitializer
import com.evrario.pass.ui.PassManager

/**
 * Handles logins handed over by deep link (source=fengyuan) and then opens the home screen.
 */
class FengYuanLoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feng_yuan_login)
        // a process that starts at this link runs the app's init as the splash does
        if (DriverSession.getPolicyAgreed() != false) AppInitializer.init(SfApplication.instance)
        val data = intent.data
        // The account must be non-empty, so a link such as source=fengyuan&account= goes to the
        // else branch.
        if (data?.getQueryParameter("source") == "fengyuan" && data.getQueryParameter("account")
                .isNullOrEmpty().not()
        ) {
            loginWithAccount(data.getQueryParameter("account"), data.getQueryParameter("authentication"))
        } else {
            // 验证未通过
            DriverSession.setLoggedIn(false)
            HomeActivity.start(this)
            finish()
        }
    }

    private fun loginWithAccount(phone: String?, password: String?) {
        // With a cached user, no login call is made, and the account is handed to HomeActivity
        // instead.
        if (CacheManager.userInfo != null) {
            HomeActivity.start(this, phone)
            finish()
            return
        }
        if (phone != null) {
            AppInitializer.showRiderLogin(SfApplication.instance, "")
            // On success the session is set to operator, cookies are stored and logged-in is set,
            // in that order. On failure the session is logged out. In both cases the activity
            // finishes only once this callback runs.
            PassManager.instance.loginWithPassword(phone) { isSuccess ->
                if (isSuccess) {
                    DriverSession.setDriverType("operator")
                    DriverSession.setCookies()
                    DriverSession.setLoggedIn(true)
                    HomeActivity.start(this)
                } else DriverSession.logout(true)
                finish()
            }
        }
    }
}
