/*
 * Starts a permission check by adding a headless PermissionFragment, tagged with its class name,
 * that reports to delegateRst. While such a fragment is attached, further calls return at once and
 * their callbacks are never invoked. The commit is asynchronous, so the check starts only when the
 * fragment reaches onStart.
 */
package app.permission

import androidx.appcompat.app.AppCompatActivity

object PermissionRequester {
    fun requestPermissions(
        appCompatActivity: AppCompatActivity,
        permissions: List<String>,
        delegateRst: (PermissionResult) -> Unit
    ) {
        if (appCompatActivity.supportFragmentManager
                .findFragmentByTag(PermissionFragment::class.java.name) != null
        ) {
            return
        }

        val permissionFragment = PermissionFragment()
        permissionFragment.permissions.addAll(permissions)
        permissionFragment.callback = delegateRst
        appCompatActivity.supportFragmentManager
            .beginTransaction()
            .apply {
                add(permissionFragment, PermissionFragment::class.java.name)
                commit()
            }
    }
}
