/*
 * Holds the login server's host and the endpoint paths, plus two captcha outcome strings.
 */
package com.solrodor.sdk_login.constant;

/**
 * 登录接口定义
 */
public class LoginUrls {
    /**
     * Starts empty and is public and non-final, so it has to be assigned before a request address
     * is formed from it; the paths below hold only the part after the host.
     */
    public static String HOST_URL = "";//ip+端口，动态赋值
    public static String GET_CONFIGURE = "/app/getConfig";//获取非对称加密的公钥
    public static String APP_LOGIN = "/app/login3.0";//登录获取结果
    public static String WRONG_PWD_SEND_MESSAGE = "/app/verifycode/sendonpwdwrong";//向用户名对应的手机发送登录验证码
    public static String TICKET_VALIDATE = "/app/ticketValidate3.0";//提交验证码，返回凭证
    public static String GET_USER_INFO = "/app/getUserInfo";//获取用户信息
    public static String MESSAGE_SERVICE = "/app/messageService";//发送短信和校验验证码
    public static String MODIFY_PHONE = "/app/modifyPhone";//输入绑定手机号
    public static String GRANT_SERVICE_TICKET = "/app/grantServiceTicket";//登录成功后获取serviceTicket

    /**
     * These two are plain messages, not paths.
     */
    public static String CAPTCHA_CANCELED = "Captcha Canceled";
    public static String CAPTCHA_VERIFY_ERROR = "Captcha Verify Error";

    //测试
    public static final String HOST_URL_DEFAULT = "https://cas.sit.logistics.example/cas";
    //生产
    public static final String HOST_URL_DEFAULT_PRODUCT = "https://cas.logistics.example/cas";
}
