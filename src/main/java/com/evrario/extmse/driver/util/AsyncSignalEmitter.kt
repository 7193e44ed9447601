/*
 * Holds the one-shot signal source that runAsync uses to hop onto an IO thread.
 */
package com.evrario.extmse.driver.util

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 简易异步调用的封装
 */
object AsyncSignalEmitter: ObservableOnSubscribe<Any> {
    override fun subscribe(it: ObservableEmitter<Any>) {
        it.onNext(Any())
    }
}
