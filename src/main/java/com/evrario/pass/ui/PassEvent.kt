/*
 * Defines the events a pass flow reports to the listener passed to startFlow; each event is a
 * stateless singleton object, so listeners can match on it directly.
 */
package com.evrario.pass.ui

sealed class PassEvent {
    /**
     * 证件流程开始
     */
    object EventStarted : PassEvent()

    /**
     * 证件流程结束
     */
    object EventFinished : PassEvent()

    /**
     * 证件流程失败
     */
    object EventFailed : PassEvent()

    /**
     * 证件流程关闭
     */
    object EventDismissed : PassEvent()

    /**
     * 证件流程取消
     */
    object EventCancelled : PassEvent()

    /**
     * 证件已验证
     */
    object EventVerified : PassEvent()
}
