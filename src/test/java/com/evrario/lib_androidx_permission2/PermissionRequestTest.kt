/*
 * Calls BluetoothStateChecker.requestPermission on a Robolectric FragmentActivity and records each
 * PermissionResult it reports. There are three paths. A permission that is already granted reports
 * Granted and raises no system prompt. A denied prompt for Photo shows a settings dialog; it is
 * answered by calling the PermissionFragment's onRequestPermissionsResult directly. That path
 * reports Denied only after the fragment is detached and attached again. With no Bluetooth
 * hardware, the commit button of MultiSpecialPermissionDialog reports both requested types as
 * failed. Uatu2 is set up in the constructor with a one-hour upload polling interval.
 */
package com.evrario.lib_androidx_permission2

import android.Manifest
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.Uatu2TestApp
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.uatu2.model.init.Uatu2Setting
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evrario.lib_androidx_permission2.fragment.MultiSpecialPermissionDialog
import com.evrario.lib_androidx_permission2.fragment.PermissionFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Uatu2TestApp::class)
class PermissionRequestTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh activity
     * and an empty result list.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val results = ArrayList<PermissionResult>()

    init {
        Uatu2.init(Uatu2Config(false, appId = "driver-app", userSecret = "uid-7"), Uatu2Setting(uploadPollingInterval = 3_600_000))
    }

    private fun request(vararg types: SFPermissionType) {
        // Idling runs the fragment transactions and callbacks posted to the main looper before the
        // test reads results.
        BluetoothStateChecker.requestPermission(activity, types.toList()) { results.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun grantedPermissionsReportGrantedWithoutAPrompt() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        request(SFPermissionType.Camera)
        assertEquals(listOf<PermissionResult>(PermissionResult.Granted), results)
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun aDeniedPromptShowsTheSettingsDialogAndReportsTheDeniedType() {
        request(SFPermissionType.Photo)
        val asked = shadowOf(activity).lastRequestedPermission
        // Photo asks for three runtime permissions here. The grant array passed below must match
        // that length and order.
        assertEquals(3, asked.requestedPermissions.size)
        val fragment = activity.supportFragmentManager.findFragmentByTag(PermissionFragment::class.java.name)!!
        // The first permission is denied and the other two are granted, which is enough to take
        // the denied path.
        fragment.onRequestPermissionsResult(1018, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("没有相机权限，请前往设置开启", dialog.findViewById<TextView>(R.id.contentTv).text.toString())
        dialog.findViewById<TextView>(R.id.okTv).performClick()
        // Pressing OK opens the app's details settings page, and no result is reported at this
        // point.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        shadowOf(Looper.getMainLooper()).idle()
        // The empty list shows the fragment is still waiting for the user to come back from
        // settings.
        assertEquals(listOf<PermissionResult>(), results)
        // Back from the settings page: the fragment re-checks and reports what is still denied.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertEquals(1, results.size)
        // The re-check after re-attaching reports Denied, because the shadow app was never granted
        // the denied permission.
        assertEquals(true, results[0] is PermissionResult.Denied)
    }

    @Test
    fun withoutBluetoothHardwareTheSwitchesDialogReportsBluetoothOff() {
        // This has to be set before the request so the checker sees no Bluetooth support.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        request(SFPermissionType.Bluetooth, SFPermissionType.FloatWindow)
        val dialog = activity.supportFragmentManager.findFragmentByTag(MultiSpecialPermissionDialog::class.java.name)!!
        dialog.requireView().findViewById<TextView>(R.id.commitBtn).performClick()
        // The commit reports a single Denied result that lists both types in the order they were
        // requested.
        assertEquals(listOf(SFPermissionType.Bluetooth, SFPermissionType.FloatWindow),
            (results.single() as PermissionResult.Denied).failedPermissions())
    }
}
