/*
 * Holds a session ticket and a driver type in private preferences and also caches the ticket in
 * memory. init must run before any other member is used, because the preferences field is
 * lateinit.
 */
package app.cache

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

object PassCache {
	private lateinit var sharedPrefs: SharedPreferences
	private var ticketCache = ""
	lateinit var baseUrl: String

	/** Reads the ticket from preferences once while the in-memory copy is empty */
	val ticket: String
		get() {
			// An empty cache also means "not loaded yet", so a stored empty ticket is reread from
			// preferences on every access.
			if (ticketCache.isEmpty()) {
				ticketCache = sharedPrefs.getString("ticket", "") ?: ""
			}
			return ticketCache
		}

	fun clearSession() {
		saveTicket("")
		saveDriverType("")
	}

	fun init(application: Application, baseUrl: String, driverType: String) {
		sharedPrefs = application.getSharedPreferences("pass_cache", Context.MODE_PRIVATE)
		PassCache.baseUrl = baseUrl
		saveDriverType(driverType)
	}

	fun saveDriverType(value: String) {
		sharedPrefs.edit().putString("driverType", value).commit()
	}

	fun saveTicket(value: String) {
		ticketCache = value
		sharedPrefs.edit().putString("ticket", value).commit()
	}
}
