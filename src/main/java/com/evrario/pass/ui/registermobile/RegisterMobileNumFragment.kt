/*
 * Shows the first registration screen with its title. When the view is created, it requires
 * PassManager's UI config to carry a registration agreement model before going on.
 */
package com.evrario.pass.ui.registermobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.pass.ui.BaseTitleFragment
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.R
import com.evrario.pass.ui.view.PassTitleBar

/**
 * 账号注册1级页面
 */
class RegisterMobileNumFragment : BaseTitleFragment() {

    companion object {
        fun newInstance(): RegisterMobileNumFragment {
            return RegisterMobileNumFragment()
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.lib_pass_fragment_register_mobile_num, container, false)
    }

    override fun onTitleViewCreated(titleView: PassTitleBar) {
        super.onTitleViewCreated(titleView)
        titleView.setTitleContent(getString(R.string.regiest_title))
    }

    override fun onViewCreated(container: View, savedInstanceState: Bundle?) {
        super.onViewCreated(container, savedInstanceState)

        initView()

    }

    private fun initView() {

        initProtocol()

    }

    private fun initProtocol() {

        // A missing agreement model throws IllegalArgumentException during onViewCreated, so the
        // screen fails as it opens instead of showing without an agreement.
        val prompt = PassManager.instance.passUIConfig.registerAgreementModel
                ?: throw IllegalArgumentException("必须要注册协议，否则公司将承担法务风险")
        prompt.getPrimaryText()

    }

}
