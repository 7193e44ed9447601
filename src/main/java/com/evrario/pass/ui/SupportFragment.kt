/*
 * Base fragment that carries a container id in its arguments and builds the transactions that pass
 * screens use to add, show, hide, start and pop one another. bindContainerId writes the id,
 * onCreate reads it into mContainerId, and start adds sibling screens into that same container.
 * onAttach must run before pop or the dialog methods, since it sets mActivity and creates the
 * loading dialog.
 */
package com.evrario.pass.ui

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.evrario.pass.ui.util.InputUtils
import com.evrario.pass.ui.util.LoadingDialog2

abstract class SupportFragment : Fragment() {

    /**
     * Created in onAttach and null before it.
     */
    var mDialog: Dialog? = null
    var mContainerId: Int = -1
    protected lateinit var mActivity: FragmentActivity

    companion object {
        const val FRAGMENTATION_ARG_CONTAINER = "fragmentation_arg_container"
    }

    /**
     * Reuses existing arguments so other keys survive. By default it binds this fragment.
     */
    protected fun bindContainerId(containerId: Int, to: SupportFragment = this) {
        val args = to.arguments ?: Bundle()
        args.putInt(FRAGMENTATION_ARG_CONTAINER, containerId)
        to.arguments = args
    }

    private fun supportCommit(ft: FragmentTransaction) {
        ft.commit()
    }

    /**
     * Adds every fragment to one container in a single transaction and hides all but index
     * showPosition. An out-of-range showPosition leaves all of them hidden. Example: with three
     * fragments and showPosition 1, only the second is shown.
     */
    protected fun loadMultiRootFragments(moreContainerId: Int, showPosition: Int, vararg targetFragments: SupportFragment) {
        val ft = childFragmentManager.beginTransaction()!!
        for (i in targetFragments.indices) {
            val to = targetFragments[i]
            bindContainerId(moreContainerId, to)
            ft.add(moreContainerId, to, to.javaClass.name)
            if (i != showPosition) {
                ft.hide(to)
            }
        }
        supportCommit(ft)
    }

    /**
     * The class name serves as both tag and back stack name, so two screens of one class share a
     * tag.
     */
    protected fun loadRootFragment(containerId: Int, addToBackStack: Boolean, targetFragment: SupportFragment) {
        val ft = childFragmentManager.beginTransaction()!!
        bindContainerId(containerId, targetFragment)
        ft.add(containerId, targetFragment, targetFragment.javaClass.name)
        if (addToBackStack) {
            ft.addToBackStack(targetFragment.javaClass.name)
        }
        supportCommit(ft)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity as FragmentActivity
        mDialog = LoadingDialog2.create(activity)

    }

    /**
     * Return true to consume a back press. The default lets the press pass to the parent during
     * PassNavigationFragment's dispatch.
     */
    open fun onBackPress(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The value is -1 only when there are no arguments. If arguments exist without the key,
        // getInt yields 0.
        mContainerId = args?.getInt(FRAGMENTATION_ARG_CONTAINER) ?: -1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Hides the keyboard first. A PassNavigationFragment pops its own entry from its manager, runs
     * the pop at once, then reports the cancel result. Any other fragment pops its manager's top
     * entry, or hands the pop to its parent when that entry is the last.
     */
    fun pop() {
        InputUtils.hideKeyboard(mActivity)
        if (this is PassNavigationFragment) {
            fragmentManager!!.popBackStack()
            fragmentManager!!.executePendingTransactions()
            PassManager.instance.dispatchFlowResult(PassFlowResult.LoginCancelResult)
        } else {
            val entityNumber = fragmentManager!!.backStackEntryCount

            if (entityNumber == 1) {
                // When backStackEntryCount is 1, the pop is handed to the parent. A missing or
                // non-SupportFragment parent makes it a no-op.
                val container = parentFragment
                (container as? SupportFragment)?.pop()
            } else {
                fragmentManager!!.popBackStack()
                fragmentManager!!.executePendingTransactions()
            }
        }
    }

    fun popChild() {
        childFragmentManager.popBackStack()
        childFragmentManager.executePendingTransactions()
    }

    /**
     * Commits one hide transaction per other child, then a show. Null entries and the target
     * itself are skipped.
     */
    fun showFragment(showFragment: SupportFragment) {
        val fragments = childFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment != null && fragment != showFragment) {
                val ft = childFragmentManager.beginTransaction()!!
                ft.hide(fragment)
                ft.commit()
            }
        }

        val ft = childFragmentManager.beginTransaction()!!
        ft.show(showFragment)
        ft.commit()
    }

    fun showHideFragment(showFragment: SupportFragment, hideFragment: SupportFragment) {
        if (showFragment == hideFragment) return

        val ft = childFragmentManager.beginTransaction()!!
        ft.show(showFragment)
        ft.hide(hideFragment)
        ft.commit()
    }

    fun showLoadingDialog() {
        mDialog?.also {
            LoadingDialog2.show(it)
        }
    }

    fun dismissLoadingDialog() {
        mDialog?.also {
            LoadingDialog2.dismiss(it)
        }
    }

    /**
     * Adds the target to this fragment's container and hides this one, so the target appears in
     * its place. With addToBackStack, popping the entry brings this fragment back.
     */
    fun start(targetFragment: SupportFragment, addToBackStack: Boolean = true, withAnim: Boolean = true) {
        if (this is PassNavigationFragment) {
            throw IllegalAccessException("PassNavigationFragment不允许启动同级Fragment")
        }
        val ft = fragmentManager?.beginTransaction()!!
        if (withAnim) {
            // fade transition
            ft.setTransition(4099)
            ft.setCustomAnimations(
                R.anim.lib_pass_anim_fragment_enter,
                R.anim.lib_pass_anim_fragment_pop_exit,
                R.anim.lib_pass_anim_fragment_pop_enter,
                R.anim.lib_pass_anim_fragment_exit
            )
        } else {
            ft.setTransition(0)
            ft.setCustomAnimations(
                R.anim.lib_pass_no_anim,
                R.anim.lib_pass_no_anim,
                R.anim.lib_pass_no_anim,
                R.anim.lib_pass_no_anim
            )
        }
        bindContainerId(mContainerId, targetFragment)
        ft.add(mContainerId, targetFragment, targetFragment.javaClass.name)
        ft.hide(this)
        if (addToBackStack) {
            ft.addToBackStack(targetFragment.javaClass.name)
        }
        supportCommit(ft)
    }
}
