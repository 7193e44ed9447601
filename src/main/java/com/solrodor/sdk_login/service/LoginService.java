package com.solrodor.sdk_login.service;

import android.content.Context;

import com.solrodor.sdk_login.bean.re.AppLoginBean;
import com.solrodor.sdk_login.bean.rs.AccountUserInfo;
import com.solrodor.sdk_login.bean.rs.AppGetConfigureRsBean;
import com.solrodor.sdk_login.bean.rs.AppLoginRsBean;
import com.solrodor.sdk_login.bean.rs.FengshengLoginRsBean;
import com.solrodor.sdk_login.bean.rs.GetUserInfoRsBean;
import com.solrodor.sdk_login.bean.rs.GrantServiceTicketRsBean;
import com.solrodor.sdk_login.bean.rs.MessageValidateRsBean;
import com.solrodor.sdk_login.bean.rs.ModifyPhoneRsBean;
import com.solrodor.sdk_login.bean.rs.SendMessageRsBean;
import com.solrodor.sdk_login.bean.rs.SendPhoneMessageRsBean;
import com.solrodor.sdk_login.bean.rs.SwitchAccountLoginBean;
import com.solrodor.sdk_login.bean.rs.TicketValidateRsBean;
import com.solrodor.sdk_login.net.HttpReply;
import com.solrodor.sdk_login.service.impl.CasLoginSdkInitBean;
import com.solrodor.sdk_login.service.impl.CasLoginSdkUIBean;
import com.solrodor.sdk_login.service.impl.HttpEnv;
import com.solrodor.sdk_login.service.impl.linstener.GatewayTokenExpiredListener;
import com.solrodor.sdk_login.service.impl.linstener.CasLoginUIListener;
import com.solrodor.sdk_login.service.impl.linstener.CasLoginByFSUIListener;
import com.solrodor.sdk_login.service.serverinterface.wrongpwdsendmessage.WrongPwdSendMessageBean;

import fsim.sdk.openapi.core.protocol.api.IFSProtocolApi;

/**
 * Entry point of the login SDK. Instances come from LoginServiceFactory.getServiceIml, which
 * routes every call to a LoginServiceImpl. Network results arrive through the HttpReply callback,
 * not a return value, so every such method returns void. sendMessage and modifyPhone are
 * deprecated; sendPhoneMessage and sendFengshengMessage also send codes. grantServiceTicket takes
 * the TGT as its first argument, even though its doc lists only service.
 */
public interface LoginService {

    /**
     * 初始化
     *
     * @param envUrl  环境URL
     * @param context 上下文
     */
    void init(String envUrl, Context context);


    /**
     * 初始化登陆配置
     *
     * @param httpReply 回调
     */
    void initLoginConfigure(String accountConfigureCode, HttpReply<AppGetConfigureRsBean> httpReply);

    /**
     * 登陆
     *
     * @param appLoginBean 登陆入参
     */
    void appLogin(AppLoginBean appLoginBean);

    /**
     * 发送短信
     *
     * @param loginName 用户名称
     * @param httpReply 回调
     */
    @Deprecated
    void sendMessage(String loginName, HttpReply<SendMessageRsBean> httpReply);


    /**
     * 获取手机短信验证码
     *
     * @param loginName 用户名称
     * @param httpReply 回调
     */
    void sendPhoneMessage(String loginName, HttpReply<SendPhoneMessageRsBean> httpReply);


    /**
     * 获取丰声短信验证码
     *
     * @param loginName    用户名称
     * @param authentiocationType 发送短信的方式：是电话还是短信
     * @param httpReply    回调
     */
    void sendFengshengMessage(String loginName, String authentiocationType,
                              HttpReply<SendPhoneMessageRsBean> httpReply);


    /**
     * 验证手机短信验证码
     *
     * @param authentiocationCode 手机短信验证码
     * @param authentiocationType 手机短信类型，电话呼叫，短信
     * @param httpReply           回调
     */
    void validateMessage(String authentiocationCode, String authentiocationType,
                         HttpReply<MessageValidateRsBean> httpReply);


    /**
     * 验证TGT，获取UserID和账号类型等等
     *
     * @param tgt       tgt
     * @param httpReply 回调
     */
    void ticketValidate(String tgt, HttpReply<TicketValidateRsBean> httpReply);

    /**
     * 根据账号，获取用户Id等信息
     *
     * @param loginName 用户账号
     * @param httpReply 回调
     */
    void getUserInfoByAccount(String loginName, HttpReply<GetUserInfoRsBean> httpReply);

    /**
     * 根据UserId，获取用户信息等信息
     *
     * @param httpReply 回调
     */
    void getUserInfo(HttpReply<GetUserInfoRsBean> httpReply);

    /**
     * 绑定手机号
     *
     * @param newMobile,      新手机号码
     * @param authentiocationType 手机校验码的认证编号
     * @param httpReply       回调
     */
    @Deprecated
    void modifyPhone(String newMobile, String authentiocationType, String authentiocationDeviceType,
                     HttpReply<ModifyPhoneRsBean> httpReply);

    /**
     * 为应用授权service ticket，获取ST
     *
     * @param service   服务号
     * @param httpReply 回调
     */
    void grantServiceTicket(String tgt, String service, HttpReply<GrantServiceTicketRsBean> httpReply);

    /**
     * 初始化自建登陆界面
     *
     * @param casLoginSdkUIBean 初始化入参
     * @param listener          登陆回调
     */
    void initForCasLoginUI(CasLoginSdkUIBean casLoginSdkUIBean, CasLoginUIListener listener);

    /**
     * 获取自建登陆界面初始化数据
     *
     * @return 自建登陆界面初始化数据
     */
    CasLoginSdkUIBean getCasLoginSdkUIBean();

    /**
     * 登陆回调
     *
     * @return 登陆回调
     */
    CasLoginUIListener getCasLoginUIListener();


    /**
     * 密码错误次数过多时调用
     *
     * @param wrongPwdSendMessageBean 入参
     */
    void tooManyWrongPwdSendPhoneMessage(WrongPwdSendMessageBean wrongPwdSendMessageBean);



    /**
     * 多账号时选择其中一个账号登录
     *
     * @param accountId       选中的账号
     * @param deviceId        设备号
     * @param rememberAccount 是否记住该账号为默认账号
     * @param isSimCardLogin  是否为SIM卡登录后的选择
     */
    void chooseAccountLogin(String accountId, String deviceId, boolean rememberAccount, boolean isSimCardLogin,
                            HttpReply<AppLoginRsBean> httpReply);

    CasLoginSdkInitBean getCasLoginSdkInitBean();

    /** 网关：查询当前账号可切换的身份 */
    void queryAccountInfo(HttpEnv env, String gateWayToken, HttpReply<AccountUserInfo> httpReply);

    /** 网关：切换到另一个身份登录 */
    void changeAccountLogin(String gateWayToken, String accountId, String deviceId, HttpReply<SwitchAccountLoginBean> httpReply);

    /** 记住的默认身份，没有时为空串 */
    String getDefaultAccountId(Context context);

    void clearDefaultAccount();

    /** 忘记密码页的网关回调，未设置时为 null */
    GatewayTokenExpiredListener getForgetPwdListener();

    /** 设置页的网关回调，未设置时为 null */
    GatewayTokenExpiredListener getListener();

    /** H5 页面语言，未设置时为 null（页面改用系统语言） */
    String getLanguage();

    /** 丰声授权登录的回调，自建登录界面的回调不处理丰声结果时为 null */
    CasLoginByFSUIListener getCasLoginByFSUIListener();

    /** 读取丰声应用回传结果的接口 */
    IFSProtocolApi getIFSProtocolApi(Context context);

    /**
     * 丰声授权成功后，向 CAS 换取 service 的票据
     *
     * @param service       服务号
     * @param casServiceUrl CAS 服务地址
     * @param httpReply     回调
     */
    void fsLoginGetTicket(String service, String casServiceUrl, HttpReply<FengshengLoginRsBean> httpReply);
}
