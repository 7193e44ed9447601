/*
 * Keeps the driver's user info and district address list cached in memory, backed by JSON strings
 * in PrefsHelper storage. Each getter loads from storage only while its cached value is null, and
 * each setter updates the cache and storage together. requestAddressList and updateUserInfo run
 * server tasks through MultiThreadManager and feed their results into the setters. After a
 * successful user-info refresh, registered listeners are notified and the optional callback runs;
 * every user-info failure path logs the driver out. Listeners stay referenced by this singleton
 * until removeListener is called.
 */
package com.evrario.extmse.driver.manager

import com.google.gson.Gson
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.GetDistrictTask
import com.evrario.extmse.driver.home.UserInfoTask
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.UserInfoModel
import com.evrario.extmse.driver.model.deliveryandcollect.AddressItemModel
import com.evrario.extmse.driver.model.deliveryandcollect.AddressListModel
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.util.PrefsHelper
import com.evrario.lib.multithreading.MultiThreadManager
import app.resources.ResourceUtils
import app.toast.ToastFacade

object UserInfoManager {
    /**
     * Null means either not loaded yet or cleared, so getUserInfo retries reading storage on every
     * call while it stays null.
     */
    private var userInfo: UserInfoModel? = null
    private var addressList: AddressListModel? = null

    private val listeners = arrayListOf<UserInfoListener>()

    interface UserInfoListener {
        fun onUserInfoUpdated()
    }

    fun getAddressList(): AddressListModel? {
        if (addressList == null) {
            // A parse exception becomes null rather than propagating, so bad stored data looks the
            // same as no data.
            addressList = try {
                Gson().fromJson(PrefsHelper.getAddressValue("ADDRESS_INFO", null), AddressListModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return addressList
    }

    fun getUserInfo(): UserInfoModel? {
        if (userInfo == null) {
            userInfo = try {
                Gson().fromJson(PrefsHelper.getSettingValue("USER_INFO", null), UserInfoModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return userInfo
    }

    fun addListener(listener: UserInfoListener) {
        // Duplicate registrations are ignored, so each listener gets one onUserInfoUpdated call
        // per refresh.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * The district task is sent with parameter "1". On failure the cached list is left unchanged,
     * and the server's errmsg is shown, or the generic network message if there is none.
     */
    fun requestAddressList() {
        MultiThreadManager.with(SfApplication.instance).execute(
            GetDistrictTask.Param("1"),
            GetDistrictTask::class.java,
            { task ->
                val result = task.extStatus()
                if (result is ApiResult.Success) {
                    setAddressList(AddressListModel((task.response as MotherResultModel<ArrayList<AddressItemModel>>?)?.data))
                } else if (result is ApiResult.Failure) {
                    (task.response as MotherResultModel<ArrayList<AddressItemModel>>?)?.errmsg?.let {
                        ToastFacade.showInfo(it)
                    } ?: ToastFacade.showInfo(ResourceUtils.getString(R.string.network_link_error))
                }
            }
        )
    }

    fun setAddressList(model: AddressListModel?) {
        addressList = model
        // Clearing stores an empty string under the key instead of removing it, unlike
        // setUserInfo, which removes its key.
        if (model == null) {
            PrefsHelper.saveAddressValue("ADDRESS_INFO", "")
        } else {
            PrefsHelper.saveAddressValue("ADDRESS_INFO", Gson().toJson(model))
        }
    }

    fun setUserInfo(model: UserInfoModel?) {
        userInfo = model
        if (model == null) {
            PrefsHelper.removeSettingValue("USER_INFO")
        } else {
            PrefsHelper.saveSettingValue("USER_INFO", Gson().toJson(model))
        }
    }

    fun removeListener(listener: UserInfoListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    fun updateUserInfo(callback: (() -> Unit)? = null) {
        MultiThreadManager.with(SfApplication.instance)
            .execute(
                UserInfoTask.Params(),
                UserInfoTask::class.java,
                { userInfoTask ->
                    when (val res = userInfoTask.extStatus()) {
                        is ApiResult.Success -> {
                            (userInfoTask.response as MotherResultModel<UserInfoModel>?)?.data?.let { model ->
                                if (PrefsHelper.saveSettingValue("USER_INFO", Gson().toJson(model))) {
                                    setUserInfo(model)
                                    // The employee number is also stored under its own key, as an
                                    // empty string when empNo is null.
                                    PrefsHelper.saveSettingValue("shunfeng_user_code", model.empNo ?: "")
                                    listeners.forEach {
                                        it.onUserInfoUpdated()
                                    }
                                    // The callback runs only on this path, so callers are never
                                    // told about failures through it.
                                    callback?.invoke()
                                } else {
                                    ToastFacade.showWarning(ResourceUtils.getString(R.string.fail_to_get_user_information))
                                    DriverSession.logout()
                                }
                            } ?: kotlin.run {
                                ToastFacade.showWarning(kotlin.run {
                                    ResourceUtils.getString(R.string.fail_to_get_user_information)
                                })
                                DriverSession.logout()
                            }
                        }

                        is ApiResult.Failure -> {
                            // Every failure status logs out, whatever the cause, after showing the
                            // failure's message.
                            ToastFacade.showError(res.message)
                            DriverSession.logout()
                        }
                    }
                }
            )
    }
}
