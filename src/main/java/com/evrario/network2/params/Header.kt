/*
 * Request headers as a name-to-value map, with an empty default source and a helper that adds the
 * platform User-Agent.
 */
@file:JvmName("HeaderKt")

package com.evrario.network2.params

/**
 * 请求头
 */
interface Header {
    val values: Map<String, String>
}

/**
 * 请求头来源，默认不带额外的请求头
 */
open class HeaderSource(override val values: Map<String, String> = emptyMap()) : Header

/**
 * 请求头加上系统的 User-Agent
 */
fun Header.userAgentHeaders(): Map<String, String> =
    values + ("User-Agent" to (System.getProperty("http.agent") ?: "Android"))
