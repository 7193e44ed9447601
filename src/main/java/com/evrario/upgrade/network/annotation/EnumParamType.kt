package com.evrario.upgrade.network.annotation

/**
 * Where a request field goes: the URL query or the form body.
 */
enum class EnumParamType {
    QUERY,
    FORM
}
