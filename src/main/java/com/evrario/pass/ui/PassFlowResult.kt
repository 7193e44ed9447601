/*
 * Defines the results the active flow returns through dispatchFlowResult.
 */
package com.evrario.pass.ui

sealed class PassFlowResult {
    // 登录流程结果
    object LoginSuccessResult : PassFlowResult()
    object LoginCancelResult : PassFlowResult()
}
