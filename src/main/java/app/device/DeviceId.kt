package app.device

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * The id this install sends as cuid: Android's id for the app, else a random id kept in the
 * app's preferences.
 */
object DeviceId {
    @JvmStatic
    fun getCUID(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        val prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE)
        return prefs.getString("cuid", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("cuid", it).apply() }
    }
}
