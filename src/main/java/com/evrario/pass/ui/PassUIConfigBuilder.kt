/*
 * Collects the options for PassUIConfig, each starting from a default taken from the library's own
 * resources or a fixed flag, and turns them into a config with build(). Each setter stores one
 * value and returns the same builder, so calls can be chained before build(). Only the logo, login
 * button background, privacy text, auto register login and the two forgotten password flags have
 * setters; every other field keeps its default.
 */
package com.evrario.pass.ui

import android.app.Application
import android.graphics.drawable.Drawable
import com.evrario.pass.ui.login.LoginPasswordType

class PassUIConfigBuilder(private val application: Application) {

    //logo
    private var logo: Drawable = application.resources.getDrawable(R.drawable.lib_pass_logo_icon)

    //登录按钮背景
    private var loginButtonBackground: Int = R.drawable.lib_pass_sel_button

    //登录按钮文字颜色
    private var loginButtonTextColor: Int = R.color.lib_pass_sel_button_text_color

    //通用按钮背景
    private var commonButtonBackground: Int = R.drawable.lib_pass_blue_button_bg

    //通用按钮文字颜色
    private var commonButtonTextColor: Int = R.color.lib_pass_sel_button_text_color

    //注册协议
    private var registerAgreementModel: TextProvider? = null

    //登录协议
    private var loginAgreementModel: TextProvider? = null

    //注册按钮是否可以点击
    private var registerEnable: Boolean = false

    //注册按钮可点击背景文字颜色
    private var registerEnableBtnColor: Int = R.color.lib_pass_red

    //密码登录方式
    private var loginPasswordType: LoginPasswordType = LoginPasswordType.Both

    //忘记 Pass 密码是否显示
    private var forgetPassPasswordEnable: Boolean = true

    //忘记配送平台密码
    private var forgetShunfengPasswordEnable: Boolean = true

    //密码与验证码登录切换是否显示
    private var switchLoginTypeEnable: Boolean = true

    //注册时是否自动登录
    private var autoRegisterLogin: Boolean = false

    // 隐私政策
    private var privacyContent: CharSequence? = ""

    /**
     * Copies the current values into a new config, so setters called afterwards only affect later
     * builds, though the logo Drawable object is shared between them.
     */
    fun build(): PassUIConfig = PassUIConfig(
        application = application,
        logo = logo,
        loginButtonBackground = loginButtonBackground,
        loginButtonTextColor = loginButtonTextColor,
        commonButtonBackground = commonButtonBackground,
        commonButtonTextColor = commonButtonTextColor,
        registerAgreementModel = registerAgreementModel,
        loginAgreementModel = loginAgreementModel,
        registerEnable = registerEnable,
        registerEnableBtnColor = registerEnableBtnColor,
        loginPasswordType = loginPasswordType,
        forgetPassPasswordEnable = forgetPassPasswordEnable,
        forgetShunfengPasswordEnable = forgetShunfengPasswordEnable,
        switchLoginTypeEnable = switchLoginTypeEnable,
        autoRegisterLogin = autoRegisterLogin,
        privacyContent = privacyContent
    )

    fun setLoginButtonBackground(buttonBackground: Int): PassUIConfigBuilder {
        this.loginButtonBackground = buttonBackground
        return this
    }

    fun setLogo(logo: Drawable): PassUIConfigBuilder {
        this.logo = logo
        return this
    }

    /**
     * Accepts null, which replaces the non-null default and is passed straight into the config.
     */
    fun setPrivacyContent(privacyContent: CharSequence?): PassUIConfigBuilder {
        this.privacyContent = privacyContent
        return this
    }


    fun setAutoRegisterLogin(enable: Boolean): PassUIConfigBuilder {
        this.autoRegisterLogin = enable
        return this
    }

    fun setForgetPassPasswordEnable(enable: Boolean): PassUIConfigBuilder {
        this.forgetPassPasswordEnable = enable
        return this
    }

    fun setForgetShunfengPasswordEnable(enable: Boolean): PassUIConfigBuilder {
        this.forgetShunfengPasswordEnable = enable
        return this
    }
}
