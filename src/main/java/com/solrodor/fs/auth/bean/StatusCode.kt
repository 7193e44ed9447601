package com.solrodor.fs.auth.bean

import java.io.Serializable

/**
 * 返回码
 *
 */
data class StatusCode(val code: Int, val message: String) : Serializable
