/*
 * Sets up the app when its process starts: it publishes itself as a global instance, tracks the
 * last resumed activity through lifecycle callbacks, installs the fragment stack library,
 * initializes the CAS login SDK and then hands off to AppInitializer for the remaining libraries.
 * The instance must be assigned before anything else reads it, because other classes reach the
 * application through it.
 */
package com.evrario.extmse.driver

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.base.BaseApplication
import me.yokeyword.fragmentation.Fragmentation
import com.solrodor.sdk_login.service.impl.CasLoginSdk
import com.solrodor.sdk_login.service.impl.CasLoginSdkInitBean
import com.solrodor.sdk_login.service.utils.CasLoginMode
import com.solrodor.sdk_login.service.utils.CasLoginWifiMode
import com.evrario.extmse.driver.util.AppInitializer

class SfApplication : BaseApplication() {

    /**
     * Updated on every activity resume, so it holds whichever activity resumed last.
     */
    private var currentActivity: Activity? = null

    fun setCurrentActivity(currentActivity: Activity?) {
        this.currentActivity = currentActivity
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        lateinit var instance: SfApplication
            private set
    }

    override fun onMainProcessCreate() {
        // Assigned first so the initializers called below can already use SfApplication.instance.
        instance = this
        registerActivityCallbacks()
        // fragment stack setup
        val builder = Fragmentation.builder()
        builder.stackViewMode(2)
        builder.debug(false)
        // Applies the configured stack settings globally, with the library's debug output turned
        // off.
        builder.install()

        initCasLogin()
        AppInitializer.initLibraries(this)
    }

    private fun registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                setCurrentActivity(activity)
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    private fun initCasLogin() {
        //切换到正式环境：
        val bEnvPro = !"https://cas.carrier.example/cas".contains("sit")
        val bean = CasLoginSdkInitBean.Builder().builderContext(this)
                .builderLoginMode(CasLoginMode.API)
                .builderWifiMode(CasLoginWifiMode.NORMAL)
                .builderEnvUrl("https://cas.carrier.example/cas")
                .builderProduct(bEnvPro)
                .build()
        CasLoginSdk.getInstance().init(bean)

    }
}
