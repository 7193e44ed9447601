/*
 * Resolves hostnames for OkHttp and tracks per-host IPv4 addresses. When the switch is on,
 * whitelisted addresses for a host are put ahead of the system resolver's answer. Both maps hold
 * dotted-quad strings keyed by hostname. OkHttpManager calls lookup through its Dns and reports
 * failed routes through addToBlackList and removeFromWhiteList.
 */
package app.http.client.okhttp

import android.util.Log
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Dns

object DnsResolver {

    private var dnsEnabled = false

    private val dnsIps = ConcurrentHashMap<String, ArrayList<String>>()

    private val blackList = ConcurrentHashMap<String, ArrayList<String>>()

    fun resolve(hostname: String, ip: String): InetAddress {
        val addressSplit = ip.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        return InetAddress.getByAddress(
            hostname, byteArrayOf(
                addressSplit[0].toInt().toByte(),
                addressSplit[1].toInt().toByte(),
                addressSplit[2].toInt().toByte(),
                addressSplit[3].toInt().toByte()
            )
        )
    }

    fun resolveAll(hostname: String, ips: List<String>): ArrayList<InetAddress> {
        val addresses = ArrayList<InetAddress>()
        for (ip in ips) {
            addresses.add(resolve(hostname, ip))
        }
        return addresses
    }

    /**
     * With the switch on, the host's whitelisted addresses come first, followed by everything the
     * system resolver returns; a host with no whitelist entry gets only the system answer. The
     * system lookup throws UnknownHostException when nothing resolves.
     */
    fun lookup(hostname: String): List<InetAddress> {
        val ips: List<InetAddress>
        if (dnsEnabled) {
            val resolved = resolveAll(hostname, dnsIps.get(hostname) ?: arrayListOf())
            ips = resolved
            resolved.addAll(Dns.SYSTEM.lookup(hostname))
            Log.d("DNS", "getIps:enable:${resolved.toList()}")
        } else {
            Log.d("DNS", "getIps:disable(use default)")
            ips = Dns.SYSTEM.lookup(hostname)
        }
        return ips
    }

    fun addToBlackList(hostname: String, ip: String) {
        val ips = blackList.getOrPut(hostname) { ArrayList<String>() }
        synchronized(ips) {
            ips.add(ip)
        }
        Log.d("DNS", "put to blackList:$hostname:$ip")
    }

    /**
     * Removes only the first whitelist entry that contains ip as a substring, then stops; a host
     * with no entry returns silently.
     */
    fun removeFromWhiteList(hostname: String, ip: String) {
        val ips = dnsIps.get(hostname) ?: return
        var detected = false
        val iterator = ips.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.contains(ip)) {
                ips.remove(item)
                detected = true
                break
            }
        }
        val info = if (detected) "remove from whiteList:" else "intent to remove but not detected in whiteList:"
        Log.d("DNS", "$info$hostname:$ip")
    }
}
