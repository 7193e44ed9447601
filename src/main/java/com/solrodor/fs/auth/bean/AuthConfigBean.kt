/*
 * Holds the settings an auth client needs as one immutable Serializable value: app credentials,
 * grant type, platform, hash, package, SDK code, version and the sit flag.
 */
package com.solrodor.fs.auth.bean

import java.io.Serializable

data class AuthConfigBean(
    val sit: Boolean,
    /**
     * 平台appId
     */
    val appId: String,
    val appSecret: String,
    /**
     * 授权类型
     */
    val grantType: String,
    val platform: String,
    val hash: String,
    /**
     * 包名data
     */
    val packageName: String,
    val sdkCode: String,
    /**
     * appVersion
     */
    val version: String,

) : Serializable
