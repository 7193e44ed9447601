/*
 * Immutable settings that style the pass login and registration screens and switch their options
 * on or off, filled in by PassUIConfigBuilder. The two button backgrounds are private resource
 * IDs, handed out only as Drawables through getters that resolve them against the stored
 * Application's resources.
 */
package com.evrario.pass.ui

import android.app.Application
import android.graphics.drawable.Drawable
import com.evrario.pass.ui.login.LoginPasswordType

data class PassUIConfig(

    //application 对象
    val application: Application,

    //logo
    val logo: Drawable,

    //登录按钮背景
    private val loginButtonBackground: Int,

    //登录按钮文字颜色
    val loginButtonTextColor: Int,

    //通用按钮背景
    private val commonButtonBackground: Int,

    //通用按钮文字颜色
    val commonButtonTextColor: Int,

    //注册协议
    val registerAgreementModel: TextProvider?,

    //登录协议
    val loginAgreementModel: TextProvider?,

    //注册按钮是否可以点击
    val registerEnable: Boolean,

    //注册按钮可点击背景文字颜色
    val registerEnableBtnColor: Int,

    //密码登录方式
    val loginPasswordType: LoginPasswordType,

    //忘记 Pass 密码是否显示
    val forgetPassPasswordEnable: Boolean,

    //忘记配送平台密码
    val forgetShunfengPasswordEnable: Boolean,

    //密码与验证码登录切换是否显示
    val switchLoginTypeEnable: Boolean,

    //注册时是否自动登录
    val autoRegisterLogin: Boolean,

    //隐私政策
    val privacyContent: CharSequence?
) {
    /**
     * Looks the ID up again on every call instead of caching a Drawable; an ID that is not a
     * drawable resource makes the lookup throw.
     */
    fun getLoginButtonBackground(): Drawable {
        return application.resources.getDrawable(loginButtonBackground)
    }

    fun getCommonButtonBackground(): Drawable {
        return application.resources.getDrawable(commonButtonBackground)
    }
}
