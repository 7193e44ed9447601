/*
 * Hosts the pass flow. It picks the first screen from PassManager's flow, keeps the flow's screens
 * in its child back stack and routes back presses. handleBackPress first offers back to the
 * topmost visible SupportFragment and its parents. If none takes it, it pops a child screen, or at
 * the last one pops itself, which reports a cancel result.
 */
package com.evrario.pass.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.pass.ui.login.LoginRootFragment
import com.evrario.pass.ui.modifymobile.ModifyMobileValidateFragment
import com.evrario.pass.ui.modifypassword.ModifyPasswordFragment

class PassNavigationFragment: SupportFragment() {

    companion object {
        /**
         * Binds containerId into the arguments, so onCreate reads it back into mContainerId.
         */
        fun newInstance(containerId: Int): PassNavigationFragment {
            return PassNavigationFragment().also {
                it.bindContainerId(containerId)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.lib_pass_fragment_pass_navigation, container, false)

    /**
     * The host activity is finished whenever this fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mActivity.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first screen depends on PassManager's current flow. Each one is added to the back
        // stack. After a recreate the child manager has restored it, so none is added again.
        if (savedInstanceState == null) when (PassManager.instance.passFlow) {
            is PassFlow.LoginFlow -> {
                loadRootFragment(ResourceIds.passFragmentContainerFl, true, LoginRootFragment.newInstance())
            }
            PassFlow.ResumeFlow -> {
                loadRootFragment(ResourceIds.passFragmentContainerFl, true, ModifyPasswordFragment.newInstance())
            }
            PassFlow.DefaultFlow -> {
                loadRootFragment(ResourceIds.passFragmentContainerFl, true, ModifyMobileValidateFragment.newInstance())
            }
        }
        this.view?.requestFocus()
    }

    /**
     * Walks from the given fragment up through its parents and stops at the first whose
     * onBackPress returns true. It returns false when the chain ends without a consumer. Example:
     * the top child returns false and its parent returns true, so the result is true.
     */
    private fun dispatchBackPress(fragment: SupportFragment?): Boolean {
        if (fragment != null) {
            if (fragment.onBackPress()) {
                return true
            }
            return dispatchBackPress(fragment.parentFragment as SupportFragment?)
        }
        return false
    }

    /**
     * Always returns true, so the activity never handles back itself. When backStackEntryCount is 1 or less, pop()
     * cancels the flow.
     */
    fun handleBackPress(): Boolean {
        // The search starts from the activity's manager, so the top fragment can lie in any nested
        // child manager.
        val top = TopFragmentHelper.getTopFragment(mActivity.supportFragmentManager)
        if (dispatchBackPress(top)) {
            return true
        }
        // With two or more child entries, only the top child is removed. With one, the whole flow
        // is left.
        if (childFragmentManager.backStackEntryCount > 1) {
            popChild()
        } else {
            pop()
        }
        return true
    }
}
