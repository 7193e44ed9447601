/*
 * Gathers string constants for the login flow, namely keys and action values kept in one place,
 * with no methods or state beyond these static finals.
 */
package com.solrodor.sdk_login.constant;

public class LoginPref {
    //存活时间
    public final static String expireTimeKey = "EXPIRE_TIME";
    /**
     * Values are compared as exact text wherever they are used, so altering one separates it from
     * anything written under the old spelling.
     */
    public final static String publicKeyKey = "PUBLIC_KEY";

    /**
     * These keys use lower-case or camel-case text, unlike the upper-case keys around them; keep
     * each spelling exactly as written.
     */
    public final static String typeKey = "type";
    public final static String keyIdKey = "keyid";
    public final static String appIdKey = "appid";
    public final static String serviceKey = "service";
    public final static String routingKey = "routing";
    public final static String tokenKey = "token";
    public final static String requestIdKey = "requestId";
    public final static String requestIdTypeKey = "requestIdType";
    public final static String authTypeKey = "authType";

    public final static String transitionKey = "TRANSITION";
    public final static String loginExpireKey = "LOGIN_EXPIRE";
    public final static String loginStKey = "LOGIN_ST";
    public final static String loginTgtKey = "LOGIN_TGT";
    public final static String loginPwdChangeTimeKey = "LOGIN_PWD_CHANGE_TIME";

    public final static String ticketValidateUsernameKey = "TICKET_VALIDATE_USERNAME";
    public final static String ticketExpireKey = "TICKET_EXPIRE";

    public final static String grantServiceTicketKey = "GRANT_SERVICE_TICKET";

    public final static String casLoginRelationCheck = "CAS_LOGIN_RELATION_CHECK";


    public final static String userInfoPhoneKey = "USER_INFO_PHONE";

    //ActionType:Send发送;Validate验证
    public final static String actionTypeKey = "ActionType";
    /**
     * Values for actionTypeKey; sendPhoneAction is a third value beyond the Send and Validate
     * named in the comment above.
     */
    public final static String sendAction = "Send";
    public final static String validateAction = "Validate";
    public final static String sendPhoneAction = "SendPhone";

    public final static String casLoginOldUsernameKey = "CAS_LOGIN_OLD_USERNAME";
    public final static String casLoginOldPasswordKey = "CAS_LOGIN_OLD_PASSWORD";
}
