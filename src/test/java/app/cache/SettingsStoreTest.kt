package app.cache

import android.app.Application
import android.content.Context
import app.prefs.PrefsStore
import app.security.AesCipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsStoreTest {

    @Test
    fun passCacheKeepsTheTicketInPreferencesUntilTheSessionIsCleared() {
        val app = RuntimeEnvironment.getApplication()
        PassCache.init(app, "https://app.carrier.example", "1")
        PassCache.saveTicket("ST-42")
        val prefs = app.getSharedPreferences("pass_cache", Context.MODE_PRIVATE)
        assertEquals("ST-42", PassCache.ticket)
        assertEquals("ST-42", prefs.getString("ticket", null))
        assertEquals("1", prefs.getString("driverType", null))

        PassCache.clearSession()
        assertEquals("", PassCache.ticket)
        assertEquals("", prefs.getString("driverType", null))
    }

    @Test
    fun aesCipherRoundTripsAndAWrongKeyDoesNotRecoverTheText() {
        val key = "0123456789abcdef"
        val secret = AesCipher.encrypt(key, "driver-13800000000")!!
        assertNotEquals("driver-13800000000", secret)
        assertEquals("driver-13800000000", AesCipher.decrypt(key, secret))
        assertNotEquals("driver-13800000000", AesCipher.decrypt("fedcba9876543210", secret))
        assertEquals("", AesCipher.encrypt(key, ""))
    }

    @Test
    fun prefsStoreKeepsValuesUnderItsNameAndANullStringRemovesTheKey() {
        val app = RuntimeEnvironment.getApplication()
        PrefsStore(app, "driver_settings").apply {
            putString("phone", "13800000000")
            putLong("lastLogin", 42L)
            putBoolean("voice", true)
        }
        val again = PrefsStore(app, spName = "driver_settings")
        assertEquals("13800000000", again.getString("phone"))
        assertEquals(42L, again.getLong("lastLogin", 0L))
        assertEquals(true, again.getBoolean("voice", false))
        assertEquals(0L, PrefsStore(app, "other").getLong("lastLogin", 0L))

        again.putString("phone", null)
        assertNull(PrefsStore(app, "driver_settings").getString("phone"))
    }
}
