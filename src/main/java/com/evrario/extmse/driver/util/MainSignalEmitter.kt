/*
 * Holds the one-shot signal source that runOnMainThread uses before switching to the main thread.
 */
package com.evrario.extmse.driver.util

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 简易代码块调用的封装
 */

object MainSignalEmitter: ObservableOnSubscribe<Any> {
    override fun subscribe(it: ObservableEmitter<Any>) {
        it.onNext(Any())
    }
}
