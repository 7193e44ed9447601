/*
 * Collects the granted and denied permission names for one request. granted returns the live
 * backing list, and each add appends, keeping duplicates.
 */
package app.permission

class PermissionResult {

    val granted: List<String>
        get() = this.grantedList

    private val grantedList = ArrayList<String>()

    private val deniedList = ArrayList<String>()

    fun addDenied(permissions: List<String>) {
        deniedList.addAll(permissions)
    }

    fun addGranted(permissions: List<String>) {
        grantedList.addAll(permissions)
    }
}
