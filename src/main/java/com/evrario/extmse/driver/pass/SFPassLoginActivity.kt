/*
 * Hosts the login screen: the activity inflates a container layout and loads PassLoginFragment
 * into it. Its launcher starts it from an Application context, which is why it sets
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.evrario.extmse.driver.pass

import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity

/**
 * @desc Login
 */

class SFPassLoginActivity : BaseActivity() {


    companion object Launcher{
        fun start(activity: Application) {
            val intent = Intent(activity, SFPassLoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        loadRootFragment(R.id.loginFlt, PassLoginFragment.create())
    }


}
