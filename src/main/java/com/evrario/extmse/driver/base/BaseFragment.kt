/*
 * Fragment base that implements the Fragmentation library's ISupportFragment by forwarding every
 * navigation call and lifecycle callback to one SupportFragmentDelegate, which drives fragment
 * stacks, transitions and results. Creation-side callbacks call super first and then the delegate,
 * while onDestroy and onDestroyView reverse that order so the delegate tears down before the
 * framework does. The class also keeps a shared loading dialog with a show count, so overlapping
 * requests can each show and dismiss it and it closes only when the last one finishes.
 */
package com.evrario.extmse.driver.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.solrodor.commonui.dialog.DialogUtils
import me.yokeyword.fragmentation.ExtraTransaction
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragmentDelegate
import me.yokeyword.fragmentation.SupportHelper
import me.yokeyword.fragmentation.anim.FragmentAnimator

open class BaseFragment : Fragment(), ISupportFragment {

    /**
     * It is assigned only in onAttach(Activity), from the delegate's activity, and reading it
     * before that throws UninitializedPropertyAccessException.
     */
    protected lateinit var mActivity: FragmentActivity
    /**
     * It is built with this fragment at construction, so the delegate exists before any lifecycle
     * callback forwards to it.
     */
    internal val mDelegate = SupportFragmentDelegate(this)

    override fun getSupportDelegate(): SupportFragmentDelegate = mDelegate

    override fun isSupportVisible(): Boolean = mDelegate.isSupportVisible

    /**
     * The fragment below this one in the same manager's stack, or null when this is the bottom
     * one.
     */
    val preFragment: ISupportFragment? get() = SupportHelper.getPreFragment(this)

    /**
     * Top of this fragment's own level (fragmentManager), while topChildFragment looks one level
     * down in childFragmentManager.
     */
    val topFragment: ISupportFragment get() = SupportHelper.getTopFragment(fragmentManager)

    val topChildFragment: ISupportFragment get() = SupportHelper.getTopFragment(childFragmentManager)

    override fun getOnBackPressSupport(): Boolean = mDelegate.onBackPressedSupport()

    // The setter keeps the value and hands it to the delegate; the getter always reads the delegate's one.
    open var fragmentAnimator: FragmentAnimator? = null
        get() = mDelegate.fragmentAnimator
        set(fragmentAnimator) {
            field = fragmentAnimator
            mDelegate.fragmentAnimator = fragmentAnimator
        }

    override fun getOnCreateFragmentAnimator(): FragmentAnimator {
        return mDelegate.onCreateFragmentAnimator()
    }


    /**
     * Perform some extra transactions.
     */
    open val extraTransaction: ExtraTransaction
        get() = mDelegate.extraTransaction()

    protected open fun setSystemStatusBarPadding(view: View) {
        // Only the top padding is replaced, with the status bar height, and the other three sides
        // are kept. The activity!! call throws if the fragment is detached.
        view.setPadding(view.paddingLeft, activity!!.getStatusBarHeight(), view.paddingRight, view.paddingBottom)
    }

    /**
     * This is the number of showLoadingDialog calls not yet matched by dismissLoadingDialog. It is
     * not clamped, so extra dismiss calls push it below zero, and a later show then brings it back
     * up from there.
     */
    var loadingCount = 0
        private set

    fun addLoadingCount() {
        loadingCount++
    }

    fun decreaseLoadingCount() {
        loadingCount--
    }

    /**
     * The dialog is created lazily on the first show and reused after that, and nothing here sets
     * it back to null.
     */
    private var mLoadingDialog: Dialog? = null

    /**
     * @param fragmentClass 目标Fragment Class
     * @param <T> 目标Fragment
     * @return 已添加的子Fragment
     */
    fun <T : ISupportFragment> findChildFragment(fragmentClass: Class<T>): T {
        // Searches only childFragmentManager, the fragments nested inside this one.
        return SupportHelper.findFragment(childFragmentManager,fragmentClass)
    }


    /**
     * @param fragmentClass 目标Fragment Class
     * @param <T> 目标Fragment
     * @return 已添加的同层Fragment
     */
    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T {
        // Searches fragmentManager, the fragments at this fragment's own level.
        return SupportHelper.findFragment(fragmentManager,fragmentClass)
    }

    protected fun hideSoftInput() {
        mDelegate.hideSoftInput()
    }

    /**
     * @param containerId    容器id
     * @param showPosition   初始化时要显示的Fragment position
     * @param toFragments    跟容器内的Fragment同级的Fragment s
     */
    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: ISupportFragment) {
        // showPosition indexes toFragments. For example, 1 with three fragments shows the second
        // one and leaves the others added but hidden.
        mDelegate.loadMultipleRootFragment(containerId, showPosition, *toFragments)
    }

    /**
     * 加载根Fragment
     *
     * @param containerId      容器id
     * @param toFragment       目标Fragment
     * @param addToBack        是否添加到回退栈
     * @param allowAnimation   是否允许动画
     */
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment, addToBack: Boolean, allowAnimation: Boolean) {
        mDelegate.loadRootFragment(containerId, toFragment, addToBack, allowAnimation)
    }

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        mDelegate.loadRootFragment(containerId, toFragment)
    }

    /**
     * 显示隐藏Fragment
     *
     * @param showFragment 显示的Frgment
     */
    fun showHideFragment(showFragment: ISupportFragment) {
        mDelegate.showHideFragment(showFragment)
    }

    /**
     * 显示隐藏Fragment
     *
     * @param showFragment 显示的Frgment
     * @param hideFragment 隐藏的Frgment
     */
    fun showHideFragment(showFragment: ISupportFragment, hideFragment: ISupportFragment) {
        mDelegate.showHideFragment(showFragment, hideFragment)
    }

    fun showLoadingDialog() {
        // The dialog is created against activity, so the first show needs the fragment to be
        // attached.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtils.createLoadingDialog(activity)
        }
        synchronized(loadingCount) {
            // Every call counts and calls show, even when the dialog is already visible. Three
            // shows need three dismisses before it closes.
            addLoadingCount()
            mLoadingDialog?.show()
        }
    }

    /**
     * Does nothing if no dialog was ever created. The count always drops, but the dialog is
     * dismissed only once it is 0 or less: after two shows, the first dismiss takes it to 1 and
     * keeps the dialog open.
     */
    fun dismissLoadingDialog() {
        mLoadingDialog?.also {
            synchronized(loadingCount){
                mLoadingDialog?.also {
                    decreaseLoadingCount()
                    if (loadingCount <= 0) {
                        mLoadingDialog?.dismiss()
                    }
                }
            }
        }
    }

    fun popChild() {
        mDelegate.popChild()
    }

    /**
     * @param targetFragmentClass   出栈的目标Fragment Class
     * @param includeTargetFragment 是否包含该Fragment
     */
    fun popToChild(targetFragmentClass: Class<*>, includeTargetFragment: Boolean) {
        mDelegate.popToChild(targetFragmentClass, includeTargetFragment)
    }

    /**
     * @param targetFragmentClass   出栈的目标Fragment Class
     * @param includeTargetFragment 是否包含该Fragment
     * @param afterPopTransactionRunnable 出栈后的runnable
     */
    fun popToChild(targetFragmentClass: Class<*>, includeTargetFragment: Boolean, afterPopTransactionRunnable: Runnable) {
        mDelegate.popToChild(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable)
    }

    fun popToChild(targetFragmentClass: Class<*>, includeTargetFragment: Boolean, afterPopTransactionRunnable: Runnable, popAnim: Int) {
        mDelegate.popToChild(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable, popAnim)
    }

    open fun pop() {
        mDelegate.pop()
    }

    /**
     * @param targetFragmentClass     目标Fragment对应的  targetFragmentClass
     * @param includeTargetFragment        是否包含该Fragment Class
     */
    fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment)
    }

    /**
     * @param targetFragmentClass     目标Fragment对应的  targetFragmentClass
     * @param includeTargetFragment        是否包含该Fragment Class
     * @param afterPopTransactionRunnable 出栈后的runnable
     */
    fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean, afterPopTransactionRunnable: Runnable) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable)
    }

    fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean, afterPopTransactionRunnable: Runnable, popAnim: Int) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable, popAnim)
    }

    /**
     * @param toFragment 目标Fragment
     * @param addToBack 是否添加到回退列表
     */
    fun replaceFragment(toFragment: ISupportFragment, addToBack: Boolean) {
        mDelegate.replaceFragment(toFragment, addToBack)
    }

    /**
     * launchMode takes the delegate's launch-mode constants and decides whether an existing
     * instance of toFragment is reused or a new one is pushed.
     */
    fun start(toFragment: ISupportFragment) {
        mDelegate.start(toFragment)
    }

    fun start(toFragment: ISupportFragment, launchMode: Int) {
        mDelegate.start(toFragment, launchMode)
    }

    /**
     * @param toFragment       目标Fragment
     * @param requestCode      请求码
     */
    fun startForResult(toFragment: ISupportFragment, requestCode: Int) {
        // The started fragment reports back through setFragmentResult, and the answer arrives in
        // onFragmentResult carrying this requestCode.
        mDelegate.startForResult(toFragment, requestCode)
    }

    fun startWithPop(toFragment: ISupportFragment) {
        mDelegate.startWithPop(toFragment)
    }

    /**
     * @param toFragment 目标Fragment
     * @param targetFragmentClass   出栈的目标Fragment Class
     * @param includeTargetFragment 是否包含该Fragment
     */
    fun startWithPopTo(toFragment: ISupportFragment, targetFragmentClass: Class<*>, includeTargetFragment: Boolean) {
        mDelegate.startWithPopTo(toFragment, targetFragmentClass, includeTargetFragment)
    }

    /**
     * {@inheritDoc}
     */
    override fun onAttach(activity: Activity) {
        // The framework's attach step runs before the delegate's, so the delegate's activity is
        // ready when mActivity is read from it.
        super.onAttach(activity)
        mDelegate.onAttach()
        mActivity = mDelegate.activity
    }

    /**
     * {@inheritDoc}
     */
    override fun onAttach(context: Context) {
        // This overload notifies the delegate but does not assign mActivity.
        super.onAttach(context)
        mDelegate.onAttach()
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate gets savedInstanceState here so it can restore its own state after the
        // fragment's.
        mDelegate.onCreate(savedInstanceState)
    }

    /**
     * {@inheritDoc}
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mDelegate.onActivityCreated(savedInstanceState)
    }

    /**
     * {@inheritDoc}
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The delegate writes its own state into the same bundle the framework saves, and onCreate
        // passes it back.
        mDelegate.onSaveInstanceState(outState)
    }

    /**
     * {@inheritDoc}
     */
    override fun onPause() {
        super.onPause()
        mDelegate.onPause()
    }

    /**
     * {@inheritDoc}
     */
    override fun onResume() {
        super.onResume()
        mDelegate.onResume()
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // The delegate supplies every enter and exit animation, based on the fragmentAnimator set
        // above.
        return mDelegate.onCreateAnimation(transit, enter, nextAnim)
    }

    /**
     * {@inheritDoc}
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // This receives results from fragments started with startForResult, matched by
        // requestCode.
        mDelegate.onFragmentResult(requestCode, resultCode, data)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility hints from the framework are passed on so the delegate can work out
        // onSupportVisible and onSupportInvisible.
        mDelegate.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * {@inheritDoc}
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mDelegate.onHiddenChanged(hidden)
    }

    /**
     * @param runnable 交由 mDelegate 执行的任务
     */
    open fun post(runnable: Runnable) {
        // The runnable is handed to the delegate, which decides when it runs relative to pending
        // transactions.
        mDelegate.post(runnable)
    }

    open fun putNewBundle(newBundle: Bundle) {
        // The bundle is given to the delegate, which later passes it to onNewBundle below.
        mDelegate.putNewBundle(newBundle)
    }

    /**
     * Called when the fragment is no longer in use.
     */
    override fun onDestroy() {
        // Delegate cleanup runs before super here, the reverse of the creation callbacks.
        mDelegate.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        mDelegate.onDestroyView()
        super.onDestroyView()
    }

    open fun setFragmentResult(resultCode: Int, bundle: Bundle?) {
        mDelegate.setFragmentResult(resultCode, bundle)
    }

    protected fun showSoftInput(view: View) {
        mDelegate.showSoftInput(view)
    }

    /**
     * 入栈动画 结束时回调
     *
     * @param savedInstanceState
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        // The callbacks below forward to the delegate, so a subclass override that skips super
        // also skips the delegate's handling.
        mDelegate.onEnterAnimationEnd(savedInstanceState)
    }

    /**
     * 懒加载回调
     * @param savedInstanceState
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        mDelegate.onLazyInitView(savedInstanceState)
    }

    /**
     * Fragment 可见/不可见
     */
    override fun onSupportVisible() {
        mDelegate.onSupportVisible()
    }

    override fun onSupportInvisible() {
        mDelegate.onSupportInvisible()
    }

    override fun onNewBundle(args: Bundle) {
        mDelegate.onNewBundle(args)
    }

}
