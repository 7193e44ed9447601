package com.evrario.extmse.driver.manager

import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.home.tasklist.FetchToScanEnableTask
import com.evrario.extmse.driver.home.tasklist.UserAbilityModel
import com.evrario.lib.multithreading.MultiThreadManager

/**
 * Caches the user's ability data from FetchToScanEnableTask and tells registered listeners when it
 * is replaced. Listeners are kept in a plain list without duplicates, and callbacks run from the
 * task's result handler.
 */
object UserAbilityManager {
    var userAbility: UserAbilityModel? = null
    private val listeners = arrayListOf<AbilityChangeListener>()

    interface AbilityChangeListener {
        fun onAbilityChanged()
    }

    fun addListener(listener: AbilityChangeListener) {
        // Adding a listener twice keeps one entry, so it is notified once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: AbilityChangeListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * On success, userAbility becomes the response data even when that is null, then every
     * listener is notified. On failure the old value stays and no one is notified.
     */
    fun updateUserAbility() {
        MultiThreadManager.with(SfApplication.instance)
            .execute(FetchToScanEnableTask.Parameters(), FetchToScanEnableTask::class.java) {
                when (val result = it.extStatus()) {
                    is ApiResult.Success -> {
                        val newAbility = it.response?.data
                        userAbility = newAbility
                        listeners.forEach { listener -> listener.onAbilityChanged() }
                    }
                    is ApiResult.Failure -> {

                    }
                }
            }
    }
}
