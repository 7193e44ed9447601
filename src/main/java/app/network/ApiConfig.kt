/*
 * Holds shared network timeouts in milliseconds and the mutable server base addresses.
 */
package app.network

class ApiConfig {

    companion object {
        val connectTimeout = 15000
        val readTimeout = 10000
        var baseUrl = "http://203.0.113.47:80"
        var casUrl = "https://cas.example/cas"
    }

}
