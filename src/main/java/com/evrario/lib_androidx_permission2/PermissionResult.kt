package com.evrario.lib_androidx_permission2

/**
 * Outcome of a permission request: either all were granted, or a list of denied types.
 */
sealed class PermissionResult {
    /*   全部权限授予   */
    object Granted : PermissionResult()

    /*   部分权限被拒绝   */
    class Denied(private val failPermission: List<SFPermissionType>) : PermissionResult() {
        fun failedPermissions(): List<SFPermissionType> = failPermission
    }

}
