/*
 * Lists the auth service's result codes. 200 means a token was fetched or a validity check
 * succeeded, and each code from 40001 to 40008 marks one failure.
 */
package com.solrodor.fs.auth.constants

/**
 * 服务返回值
 *
 */
enum class AuthResInfoEnum(val code: Int, var msg: String) {
    /**
     * msg is a var, so giving it a new value changes the text wherever that entry is used.
     */
    AUTH_KEY_SUCCESS(200, "get token or check valid success."),
    AUTH_SERIALIZATION_GET_TOKEN_FAIL(40001, "illegal appId or app secret"),
    AUTH_FETCH_PARSE_TOKEN_FAIL(40002, "fetch and parse token fail"),
    AUTH_FETCH_TOKEN_FAIL(40003, "fetch token fail"),
    AUTH_SERIALIZATION_CHECK_VALID_FAIL(40004, "illegal check valid params"),
    AUTH_FETCH_PARSE_VALID_FAIL(40005, "fetch and parse valid fail"),
    AUTH_FETCH_VALID_FAIL(40006, "fetch valid fail"),
    AUTH_TOKEN_TYPE_ACCESS_TOKEN_EMPTY_FAIL(40007, "tokenType or accessToken is empty"),
    AUTH_VALID_FALSE(40008, "valid is false");
}
