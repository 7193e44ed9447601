/*
 * Collects the granted and denied permission names for one request; both lists only grow, and only
 * the denied list can be read back.
 */
package com.evrario.lib.androidx.permission

class PermissionResult {
    private val grantedPermissions = ArrayList<String>()
    private val deniedPermissions = ArrayList<String>()

    /**
     * Returns the backing list itself, typed as read-only.
     */
    fun getDeniedPermissions(): List<String> = deniedPermissions

    fun addDeniedPermissions(permission: List<String>){
        deniedPermissions.addAll(permission)
    }
    fun addGrantedPermissions(permission: List<String>){
        grantedPermissions.addAll(permission)
    }
}
