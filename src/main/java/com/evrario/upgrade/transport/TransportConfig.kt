package com.evrario.upgrade.transport

/**
 * Where the upgrade check goes and how long it waits (milliseconds).
 */
object TransportConfig {
    var baseUrl: String = "https://h5.example"
    var connectTimeout: Int = 15000
    var readTimeout: Int = 15000
}
