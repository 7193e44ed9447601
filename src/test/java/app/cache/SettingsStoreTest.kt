package app.cache

import android.app.Application
import android.content.Context
import app.security.AesCipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
}
