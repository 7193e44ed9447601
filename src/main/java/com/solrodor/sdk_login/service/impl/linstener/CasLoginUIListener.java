package com.solrodor.sdk_login.service.impl.linstener;

import android.app.Activity;
import android.app.Dialog;

import com.solrodor.sdk_login.bean.rs.AppGetConfigureRsBean;
import com.solrodor.sdk_login.bean.rs.AppLoginRsBean;
import com.solrodor.sdk_login.bean.rs.GetUserInfoRsBean;
import com.solrodor.sdk_login.bean.rs.MessageValidateRsBean;
import com.solrodor.sdk_login.bean.rs.SendPhoneMessageRsBean;

/**
 * Callbacks the login SDK uses to hand results and UI steps back to the host app. There are no
 * default methods, so an implementer must define every method, and adding one here breaks every
 * existing implementation. The methods come in matched pairs: success and error, show and hide,
 * and the verify dialog's show, refresh and hide. Error callbacks get the same response bean type
 * as their success partner, so failure details travel inside that bean. The
 * "...LoadingNeedShow/Hide" callbacks only pass the Activity, leaving the app to draw its own
 * loading view. The "onDefault...Dialog" callbacks instead pass the SDK's own Dialog. The phoneNum
 * and needOvs values given to the dialog callbacks say which number the code went to and whether
 * the international code was used.
 */
public interface CasLoginUIListener {

    /**
     * 获取配置成功的回调方法。
     *
     * @param response 服务器返回的配置信息
     */
    void onGetConfigSuccess(AppGetConfigureRsBean response);

    /**
     * 获取配置失败的回调方法。
     *
     * @param response 服务器返回的失败信息
     */
    void onGetConfigFinishedError(AppGetConfigureRsBean response);

    /**
     * 登录成功的回调方法。
     *
     * @param response 服务器返回的登录成功回调信息
     */
    void onLoginSuccess(AppLoginRsBean response);

    /**
     * 登录失败的回调方法。
     *
     * @param response 服务器返回的登录失败回调信息
     */
    void onLoginFinishedError(AppLoginRsBean response);

    /**
     * 登录开始的时候调用的回调方法。
     */
    void onLoginStart(Activity activity);

    /**
     * 验证码位数超限制的回调方法。
     *
     * @param verifyCode 当前验证码的内容
     * @param maxLength  允许最大位数
     */
    void onVerifyCodeTooLong(String verifyCode, int maxLength);

    /**
     * 用户名位数超限制的回调方法。
     *
     * @param userName  当前用户名内容
     * @param maxLength 用户名最大位数
     */
    void onUserNameTooLong(String userName, int maxLength);

    /**
     * 密码位数超限制的回调方法。
     *
     * @param password  当前密码内容
     * @param maxLength 密码最大位数
     */
    void onPasswordTooLong(String password, int maxLength);

    /**
     * 绑定设备时没有取得用户手机号码的回调。
     */
    /**
     * 登录返回设备未绑定、且使用自定义的绑定设备页面时调用，由接入方打开自己的绑定页面。
     *
     * @param activity 当前的Activity
     */
    void needBindDevice(Activity activity);

    void onBindDeviceInitNoUserPhoneNum();

    /**
     * 绑定设备时没有取得用户名字的回调。
     */
    void onBindDeviceInitNoUserNameInfo();

    /**
     * 绑定设备调用查询个人信息API开始时的回调。
     */
    void onBindDeviceInitUserInfoStart();

    /**
     * 绑定设备调用查询个人信息API完成后，且结果正确时的回调。
     *
     * @param response 服务器返回的查询个人信息API回调信息bean。
     */
    void onBindDeviceInitUserInfoSuccess(GetUserInfoRsBean response);

    /**
     * 绑定设备调用查询个人信息API完成后，且结果错误时的回调。
     *
     * @param response 服务器返回的查询个人信息API回调信息bean。
     */
    void onBindDeviceInitUserInfoFinishedError(GetUserInfoRsBean response);

    /**
     * 绑定设备时，需要弹出供用户填写验证码的对话框时调用。
     *
     * @param activity 当前的Activity
     * @param phoneNum 被发送验证码的手机号码
     * @param needOvs  是否需要发送国际验证码
     * @see #needHideVerifyDialog(Activity, String)
     */
    void needVerifyDialog(Activity activity, String phoneNum, boolean needOvs);

    /**
     * 绑定设备时，验证码对话框需要隐藏时调用。
     *
     * @param activity 当前的Activity
     * @param phoneNum 被发送验证码的手机号码
     * @see #needVerifyDialog(Activity, String, boolean)
     */
    void needHideVerifyDialog(Activity activity, String phoneNum);

    /**
     * 在进行绑定设备操作，发送验证码到绑定设备使用者的时候调用，成功。
     *
     * @param response 服务器发回的回调信息。
     * @param phoneNum 被发送验证码的电话号码
     * @param needOvs  是否被发送了国际验证码
     * @see #sendBindDeviceMessageFinishedError(SendPhoneMessageRsBean, String, boolean)
     */
    void sendBindDeviceMessageSuccess(SendPhoneMessageRsBean response, String phoneNum, boolean needOvs);

    /**
     * 在进行绑定设备操作，发送验证码到绑定设备使用者的时候调用，服务器返回错误。
     *
     * @param response 服务器发回回调信息。
     * @param phoneNum 被发送验证码的电话号码
     * @param needOvs  是否被发送了国际验证码
     * @see #sendBindDeviceMessageSuccess(SendPhoneMessageRsBean, String, boolean)
     */
    void sendBindDeviceMessageFinishedError(SendPhoneMessageRsBean response, String phoneNum, boolean needOvs);

    /**
     * 在进行绑定设备操作的时候刷新验证码窗口的回调。
     *
     * @param activity 当前的{@link Activity}
     * @param phoneNum 被发送验证码的电话号码
     * @param needOvs  是否被发送了国际验证码
     */
    void needRefreshVerifyDialog(Activity activity, String phoneNum, boolean needOvs);

    /**
     * 验证码校验成功的回调。
     *
     * @param response 服务器返回的信息。
     * @see #onBindDeviceFinishedError(MessageValidateRsBean)
     */
    void onBindDeviceSuccess(MessageValidateRsBean response);

    /**
     * 验证码校验失败的回调。
     *
     * @param response 服务器返回的信息。
     * @see #onBindDeviceSuccess(MessageValidateRsBean)
     */
    void onBindDeviceFinishedError(MessageValidateRsBean response);

    /**
     * 通知需要显示绑定设备的Loading组件的时候使用的回调。
     *
     * @param activity 当前的{@link Activity}
     */
    void onBindDeviceLoadingNeedShow(Activity activity);

    /**
     * 通知需要隐藏绑定设备的Loading组件的时候使用的回调。
     *
     * @param activity 当前的{@link Activity}
     */
    void onBindDeviceLoadingNeedHide(Activity activity);

    /**
     * 通知需要显示登录的Loading组件的时候使用的回调。
     *
     * @param activity 当前的{@link Activity}
     */
    void onLoginLoadingNeedShow(Activity activity);

    /**
     * 通知需要隐藏登录的Loading组件的时候使用的回调。
     *
     * @param activity 当前的{@link Activity}
     */
    void onLoginLoadingNeedHide(Activity activity);

    /**
     * 绑定设备操作时使用默认的Loading时使用的回调。
     *
     * @param loadingDialog 在绑定设备开始的时候使用的loading对话框
     */
    void onDefaultBindDeviceLoadingDialogShow(Dialog loadingDialog);

    /**
     * 绑定设备操作结束时，使用默认的Loading时使用的回调。
     *
     * @param loadingDialog 在绑定设备结束的时候需要消除的loading对话框。
     */
    void onDefaultBindDeviceLoadingDialogDismiss(Dialog loadingDialog);


    /**
     * 登录操作时使用默认的Loading时使用的回调。
     *
     * @param waitDialog 在登录开始的时候使用的loading对话框
     */
    void onDefaultLoginLoadingDialogShow(Dialog waitDialog);

    /**
     * 登录操作结束时，使用默认的Loading时使用的回调。
     *
     * @param waitDialog 在登录结束的时候需要消除的loading对话框。
     */
    void onDefaultLoginLoadingDialogDismiss(Dialog waitDialog);

}
