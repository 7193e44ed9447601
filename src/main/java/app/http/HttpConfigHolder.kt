/*
 * Process-wide HttpConfig, starting with Builder defaults; OkHttpManager reads its timeout when
 * building.
 */
package app.http

object HttpConfigHolder {
    var config: HttpConfig = HttpConfig.Builder().build()
}
