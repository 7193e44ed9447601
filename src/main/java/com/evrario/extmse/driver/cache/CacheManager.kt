/*
 * Keeps two process-wide caches backed by preferences, the signed-in user's profile and the
 * district address list, and refreshes both from the server on background tasks. Each property
 * rereads its stored JSON while its in-memory value is null, and assigning it writes or clears the
 * stored copy. loadUserInfo caches the fetched profile, records the employee number, then notifies
 * the registered listeners and the optional callback. On a failure result or an unusable response
 * it shows an error and logs the driver out. loadDistricts replaces the address cache on success.
 */
package com.evrario.extmse.driver.cache

import app.resources.ResourceUtils
import app.toast.ToastFacade
import com.google.gson.Gson
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.GetDistrictTask
import com.evrario.extmse.driver.home.UserInfoTask
import com.evrario.extmse.driver.model.UserInfoModel
import com.evrario.extmse.driver.model.deliveryandcollect.AddressListModel
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.util.PrefsHelper
import com.evrario.lib.multithreading.MultiThreadManager

object CacheManager {

    /**
     * Registered observers; addListener skips a listener that is already present, so each one is
     * notified once per profile change.
     */
    private val listeners = ArrayList<CacheListener>()

    fun addListener(listener: CacheListener) {
        if (listener in listeners) return
        listeners.add(listener)
    }

    fun removeListener(listener: CacheListener) {
        if (listener !in listeners) return
        listeners.remove(listener)
    }

    /*****************************************个人数据缓存********************************************/
    var userInfo: UserInfoModel? = null
        get() {
            // A null field triggers another read from preferences on every access until a value is
            // found; JSON that fails to parse throws, is caught, and leaves the field null.
            if (field == null) {
                field = try {
                    val infoJsonString = PrefsHelper.getSettingValue("USER_INFO", null)
                    Gson().fromJson(infoJsonString, UserInfoModel::class.java)
                } catch (e: Exception) {
                    null
                }
            }
            return field
        }
        set(value) {
            field = value
            if (value == null) {
                PrefsHelper.removeSettingValue("USER_INFO")
            } else {
                PrefsHelper.saveSettingValue("USER_INFO", Gson().toJson(value))
            }
        }

    fun loadUserInfo(onLoaded: (() -> Unit)? = null) {
        MultiThreadManager.with(SfApplication.instance)
                .execute(UserInfoTask.Params(), UserInfoTask::class.java) { task ->
                    val result = task.extStatus()
                    if (result is ApiResult.Success) {
                        val response = task.response
                        val userInfoModel = response?.data
                        // The profile is cached only if writing its JSON to preferences reports
                        // success; otherwise control falls through to the error toast and the
                        // logout below.
                        if (userInfoModel != null && PrefsHelper.saveSettingValue("USER_INFO", Gson().toJson(userInfoModel))) {
                            userInfo = userInfoModel
                            // A null employee number is stored as an empty string.
                            PrefsHelper.saveSettingValue("shunfeng_user_code", userInfoModel.empNo ?: "")
                            // Listeners are notified before the caller's callback runs.
                            listeners.forEach { it.onUserInfoChanged() }
                            onLoaded?.invoke()
                            return@execute
                        }
                        ToastFacade.showError(ResourceUtils.getString(R.string.fail_to_get_user_information))
                    } else if (result is ApiResult.Failure) {
                        ToastFacade.showError(result.message)
                    } else {
                        // Results that are neither Success nor Failure end here, with no toast and
                        // no logout.
                        return@execute
                    }
                    // Loading the user failed: end the current session
                    DriverSession.logout()
                }
    }

    /*****************************************地址缓存********************************************/
    var addressList: AddressListModel? = null
        get() {
            if (field == null) {
                field = try {
                    val infoJsonString = PrefsHelper.getAddressValue("ADDRESS_INFO", null)
                    Gson().fromJson(infoJsonString, AddressListModel::class.java)
                } catch (e: Exception) {
                    null
                }
            }
            return field
        }
        set(value) {
            field = value
            if (value == null) {
                // Unlike userInfo, clearing writes an empty string under the key instead of
                // removing it.
                PrefsHelper.saveAddressValue("ADDRESS_INFO", "")
            } else {
                PrefsHelper.saveAddressValue("ADDRESS_INFO", Gson().toJson(value))
            }
        }

    fun loadDistricts() {
        MultiThreadManager.with(SfApplication.instance)
                .execute(GetDistrictTask.Param("1"), GetDistrictTask::class.java) { task ->
                    val result = task.extStatus()
                    if (result is ApiResult.Success) {
                        // The response data, possibly null, is wrapped and assigned through the
                        // setter, which also persists it.
                        addressList = AddressListModel(task.response?.data)
                    } else if (result is ApiResult.Failure) {
                        // On failure the server's errmsg is preferred, with a generic network
                        // message as the fallback; the cached list is left as it was.
                        ToastFacade.showWarning(task.response?.errmsg
                                ?: ResourceUtils.getString(R.string.network_link_error))
                    }
                }
    }

    /**
     * Called by loadUserInfo after a newly fetched profile has been cached.
     */
    interface CacheListener {
        fun onUserInfoChanged()
    }
}
