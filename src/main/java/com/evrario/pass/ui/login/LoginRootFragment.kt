/*
 * Hosts a password login child and an SMS login child in one container and shows one of them at a
 * time. The title bar shows a register button when PassManager.passUIConfig.registerEnable is set,
 * and is hidden otherwise. In onViewCreated the children are found by their class-name tags or
 * newly created, and their switchBlock callbacks are wired so each one can hand over to the other.
 * Both children are added only on a first creation, with the visible one chosen from the current
 * login flow.
 */
package com.evrario.pass.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.EnumLoginType
import com.evrario.pass.ui.R
import com.evrario.pass.ui.PassFlow
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.ResourceIds
import com.evrario.pass.ui.registermobile.RegisterMobileNumFragment
import com.evrario.pass.ui.view.PassTitleBar
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class LoginRootFragment : BaseTitleFragment() {

    /**
     * Set in onViewCreated and read only there or by the switch lambdas, so the fields must not be
     * touched before the view exists.
     */
    private lateinit var loginPwdFragment: LoginPwdFragment

    private lateinit var loginSmsFragment: LoginSmsFragment

    companion object {
        fun newInstance() = LoginRootFragment()
    }

    override fun onCreateContentView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.lib_pass_fragment_login_root, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: PassTitleBar) {
        super.onTitleViewCreated(titleView)
        // When registration is enabled, the right button opens the mobile number registration
        // screen and the click is reported to the view tracking manager. When it is disabled, the
        // whole title bar is hidden.
        if (PassManager.passUIConfig.registerEnable) {
            titleView.setRightButton(getString(R.string.register_text), resources.getColor(PassManager.passUIConfig.registerEnableBtnColor))
            titleView.visibility = View.VISIBLE
            titleView.setLeftDrawable(0)
            titleView.setOnRightClickListener(View.OnClickListener {
                start(RegisterMobileNumFragment.newInstance())
                UatuViewTrackingManager.trackViewOnClick(it)
            })
        } else {
            titleView.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each switchBlock shows the other child and hides its own. The lambdas read the lateinit
        // fields only when invoked, so both fields are set before either can run. After a
        // recreate the children restored under their class-name tags are reused.
        loginPwdFragment = (childFragmentManager.findFragmentByTag(LoginPwdFragment::class.java.name) as LoginPwdFragment? ?: LoginPwdFragment.newInstance()).apply {
            switchBlock = {
                this@LoginRootFragment.showHideFragment(loginSmsFragment, loginPwdFragment)
            }
        }
        loginSmsFragment = (childFragmentManager.findFragmentByTag(LoginSmsFragment::class.java.name) as LoginSmsFragment? ?: LoginSmsFragment.newInstance()).apply {
            switchBlock = {
                this@LoginRootFragment.showHideFragment(loginPwdFragment, loginSmsFragment)
            }
        }
        // Any flow that is not a LoginFlow, including no flow at all, falls back to PASSWORD.
        val loginType = (PassManager.passFlow as? PassFlow.LoginFlow)?.loginType ?: EnumLoginType.PASSWORD
        // Children are loaded only when there is no saved state, because after a recreate the
        // restored instances found above are already in the container. The index picks the visible
        // child: SMS gives 1, so loginSmsFragment is shown and loginPwdFragment is added hidden.
        if (savedInstanceState == null) loadMultiRootFragments(
                ResourceIds.loginRootContainerFl,
                when (loginType) {
                    EnumLoginType.PASSWORD -> 0
                    EnumLoginType.SMS -> 1
                },
                loginPwdFragment,
                loginSmsFragment
        )
    }
}
