package com.evrario.extmse.driver.base

import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.baidu.mobstat.StatService
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.util.UiUtils
import f.a.a.c
import f.a.a.d
import f.a.a.i
import f.a.a.k
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.greenrobot.eventbus.Subscribe

/**
 * Fragment navigation, back presses, touch dispatch and animators are all forwarded to mDelegate.
 */
open class BaseActivity : AppCompatActivity(), c {
    private var loadingDialog: Dialog? = null
    private var loadingCount = 0

    private val mDelegate = i(this)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The delegate sees each touch first; super runs only when it returns false.
        return mDelegate.a(ev) || super.dispatchTouchEvent(ev)
    }

    override fun getSupportDelegate(): i {
        return mDelegate
    }

    override fun getOnCreateFragmentAnimator(): FragmentAnimator {
        return mDelegate.f()
    }


    override fun o() {
        mDelegate.e()
    }

    fun <T : d> findFragment(fragmentClass: Class<T>): T {
        return k.a(supportFragmentManager, fragmentClass)
    }

    override fun t(): FragmentAnimator {
        return mDelegate.b()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flag is added before super.onCreate and before any content is laid out.
        setTranslucentStatus()
        super.onCreate(savedInstanceState)
        mDelegate.a(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so events also arrive while the
        // activity is stopped.
        EventPoster.register(this)
        // Each new instance starts with a count of 0.
        loadingCount = 0
    }

    /**
     * 透明状态栏
     */
    private fun setTranslucentStatus() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mDelegate.g()
        EventPoster.unregister(this)
    }

    override fun onPause() {
        // StatService is paused before super.onPause and resumed after super.onResume, bracketing
        // the visible period.
        StatService.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        StatService.onResume(this)
    }

    fun loadRootFragment(containerId: Int, toFragment: d) {
        mDelegate.a(containerId, toFragment)
    }

    fun loadRootFragmentAnimated(containerId: Int, toFragment: d, addToBackStack: Boolean, allowAnimation: Boolean) {
        mDelegate.a(containerId, toFragment, addToBackStack, allowAnimation)
    }

    fun startFragment(toFragment: d){
        mDelegate.a(toFragment)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called; back handling is left entirely to the delegate.
        mDelegate.d()
    }

    @Subscribe
    fun onReceivedMsg(eventBean: EventBean) {
        when (eventBean.type) {

        }
    }

    fun increaseLoadingCount() {
        loadingCount++
    }

    fun decreaseLoadingCount() {
        loadingCount--
    }

    /**
     * Every call raises the count and shows the one shared dialog; pair each with dismissLoading.
     */
    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = UiUtils.createLoadingDialog(this@BaseActivity)
        }
        synchronized(loadingCount) {
            increaseLoadingCount()
            loadingDialog?.show()
        }
    }

    fun dismissLoading() {
        if (loadingDialog == null) {
            return
        }
        synchronized(loadingCount) {
            if (loadingDialog != null) {
                decreaseLoadingCount()
                // Dismisses once the count, after decrement, is 1 or lower: two shows give 2, and
                // the first dismiss leaves 1 and hides the dialog.
                if (getLoadingCount() <= 1) {
                    loadingDialog?.dismiss()
                }
            }
        }
    }

    fun getLoadingCount() = loadingCount
}
