/*
 * Supplies a common base for activities. It forwards fragment navigation, touch, back handling and
 * animators to a SupportActivityDelegate, registers each activity with EventPoster for its
 * lifetime, reports pause and resume to StatService and manages a shared loading dialog. The
 * dialog is reference-counted, so every showLoading call needs a matching dismissLoading before it
 * hides.
 */
package com.evrario.extmse.driver.base

import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.baidu.mobstat.StatService
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.util.createLoadingDialog
import me.yokeyword.fragmentation.ISupportActivity
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportActivityDelegate
import me.yokeyword.fragmentation.SupportHelper
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.greenrobot.eventbus.Subscribe

open class BaseActivity : AppCompatActivity(), ISupportActivity {
    private var loadingDialog: Dialog? = null
    /**
     * Number of showLoading calls not yet matched by dismissLoading; reset to 0 in onCreate.
     */
    private var loadingCount = 0

    /**
     * Every fragment operation and back press in this class goes through this delegate.
     */
    private val mDelegate = SupportActivityDelegate(this)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // If the delegate consumes the event, the normal dispatch is skipped.
        return mDelegate.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev)
    }

    override fun getSupportDelegate(): SupportActivityDelegate {
        return mDelegate
    }

    override fun getOnCreateFragmentAnimator(): FragmentAnimator {
        return mDelegate.onCreateFragmentAnimator()
    }


    override fun onBackPressedSupport() {
        mDelegate.onBackPressedSupport()
    }

    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? {
        return SupportHelper.findFragment(supportFragmentManager, fragmentClass)
    }

    override fun getFragmentAnimator(): FragmentAnimator {
        return mDelegate.getFragmentAnimator()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the translucent status flag is on the window before any
        // content is set.
        setTranslucentStatus()
        super.onCreate(savedInstanceState)
        mDelegate.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy so the activity is not kept as a subscriber after it
        // ends.
        EventPoster.register(this)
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
        // Dismisses a dialog that is still on screen before the window goes away.
        loadingDialog?.dismiss()
        super.onDestroy()
        mDelegate.onDestroy()
        EventPoster.unregister(this)
    }

    override fun onPause() {
        StatService.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        StatService.onResume(this)
    }

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        mDelegate.loadRootFragment(containerId, toFragment)
    }

    fun loadRootFragmentAnimated(containerId: Int, toFragment: ISupportFragment, addToBackStack: Boolean, allowAnimation: Boolean) {
        mDelegate.loadRootFragment(containerId, toFragment, addToBackStack, allowAnimation)
    }

    fun startFragment(toFragment: ISupportFragment){
        mDelegate.start(toFragment)
    }

    override fun onBackPressed() {
        // Back presses go to the delegate instead of the default activity handling.
        mDelegate.onBackPressed()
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

    fun showLoading() {
        // The dialog is created on first use and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(this@BaseActivity)
        }
        synchronized(loadingCount) {
            // Each call raises the count and shows the dialog again, even when it is already
            // visible.
            increaseLoadingCount()
            loadingDialog?.show()
        }
    }

    fun dismissLoading() {
        if (loadingDialog == null) {
            // Nothing was ever shown, so there is nothing to count down.
            return
        }
        synchronized(loadingCount) {
            if (loadingDialog != null) {
                decreaseLoadingCount()
                // Dismisses once the count, after decrement, is 0 or lower: two shows give 2, and
                // only the second dismiss hides the dialog.
                if (getLoadingCount() <= 0) {
                    loadingDialog?.dismiss()
                }
            }
        }
    }

    fun getLoadingCount() = loadingCount
}
