package com.evrario.pass.ui

/**
 * 证件流程类型
 */
sealed class PassFlow {
    /**
     * 登录流程
     *
     * @property loginType 登录方式类型，参考 [EnumLoginType]
     * @property loginCallback 登录结果回调
     */
    class LoginFlow(
        val loginType: EnumLoginType,
        val loginCallback: ((Boolean) -> Unit)? = null
    ) : PassFlow()

    /**
     * 恢复流程
     */
    object ResumeFlow : PassFlow()

    /**
     * 默认流程
     */
    object DefaultFlow : PassFlow()
}
