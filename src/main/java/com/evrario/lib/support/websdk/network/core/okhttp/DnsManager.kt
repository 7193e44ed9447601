/*
 * Keeps per-host lists of IP addresses fetched over HTTP from a fixed entry host, plus per-host
 * blacklists, and turns them into InetAddress lists for an OkHttp-style Dns lookup. requestDNS
 * fetches the addresses in the background and passes them to updateIpList, which keeps only those
 * that look like IPv4, are not blacklisted and are not already stored. getIps combines the stored
 * addresses with the system resolver's answer, but only while enableDns is true. When enableDns is
 * false, requestDNS does nothing and getIps falls back to Dns.SYSTEM alone. The whitelist map,
 * dnsIps, has one ArrayList per host, and code locks on that list whenever it reads or changes it.
 */
package com.evrario.lib.support.websdk.network.core.okhttp

import android.text.TextUtils
import android.util.Log
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DnsManager {
    private const val HTTP_DNS_ENTRY = "180.76.76.112"
    private const val HTTPDNS_ENTRY2 = "180.76.76.76"
    /**
     * Read by getIps and requestDNS, and set only through setEnableDns.
     */
    private var enableDns = false
    /**
     * Whitelist: host to fetched addresses. Each list is also its own lock for updateIpList,
     * removeFromWhiteList and the copy taken in getIps.
     */
    private val dnsIps = ConcurrentHashMap<String, ArrayList<String>>()
    /**
     * Blacklist: host to addresses that canTrust will reject.
     */
    private val blackListIps = ConcurrentHashMap<String, ArrayList<String>>()

    private fun isIp(ip: String?): Boolean {
        return if (TextUtils.isEmpty(ip)) {
            false
        } else Pattern.compile("^[0-9]*\\.[0-9]*\\.[0-9]*\\.[0-9]*$").matcher(ip).find()
    }

    fun adapter(hostname: String, ip: String): InetAddress {
        val ips = ip.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return InetAddress.getByAddress(hostname,
            byteArrayOf(
                Integer.parseInt(ips[0]).toByte(),
                Integer.parseInt(ips[1]).toByte(),
                Integer.parseInt(ips[2]).toByte(),
                Integer.parseInt(ips[3]).toByte()
            ))
    }

    fun adapter(hostname: String, ips: List<String>): ArrayList<InetAddress> {
        val inetAddresses = ArrayList<InetAddress>()
        for (ip in ips) {
            inetAddresses.add(adapter(hostname, ip))
        }
        return inetAddresses
    }

    /**
     * Returns false when ip is in the host's blacklist. It also removes that ip from the
     * whitelist, so getIps stops handing it out.
     */
    fun canTrust(hostname: String, ip: String): Boolean {

        if (blackListIps.containsKey(hostname)) {
            val blackIps = blackListIps[hostname]
            if (blackIps != null && blackIps.isNotEmpty() && blackIps.contains(ip)) {
                Log.d("DNS", "$hostname:$ip:can NOT TRUST!,blacklist hit")
                // 该ip在黑名单，需要从白名单中去除避免再次使用
                putToBlackList(hostname, ip)
                removeFromWhiteList(hostname, ip)
                return false
            }
        }
        return true
    }

    /**
     * The whitelist is copied inside its lock, so the conversion that follows does not race with
     * updateIpList or removeFromWhiteList.
     */
    fun getIps(hostname: String): List<InetAddress> {
        if (enableDns) {
            val ips = adapter(hostname, dnsIps[hostname]?.let { synchronized(it) { ArrayList(it) } } ?: arrayListOf())
            ips.addAll(Dns.SYSTEM.lookup(hostname))//额外加入本地的ip地址
            Log.d("DNS", "getIps:enable:$ips")

            return ips
        }
        Log.d("DNS", "getIps:disable(use default)")
        return Dns.SYSTEM.lookup(hostname)
    }

    /**
     * Creates the host's list on first use. Repeated calls append repeated entries.
     */
    fun putToBlackList(hostname: String, ip: String) {
        var ips = blackListIps[hostname]
        if (ips == null) {
            ips = ArrayList()
            blackListIps[hostname] = ips
        }
        ips.add(ip)
        Log.d("DNS", "put to blackList:$hostname:$ip")

    }

    /**
     * Returns right after the first match, so the list is changed only after iteration stops. This
     * avoids a ConcurrentModificationException.
     */
    fun removeFromWhiteList(hostname: String, ip: String) {
        val ips = dnsIps[hostname] ?: return
        synchronized(ips) {
            for (_ip in ips) {
                if (_ip == ip) {
                    ips.remove(_ip)
                    Log.d("DNS", "remove from whiteList:$hostname:$ip")
                    return
                }
            }
        }
        Log.d("DNS", "intent to remove but not detected in whiteList:$hostname:$ip")
    }


    /**
     * Asynchronous: the call returns at once, and the result reaches updateIpList on an OkHttp
     * worker thread.
     */
    fun requestDNS(hostname: String) {
        if (!enableDns) return
        val client = OkHttpClient().newBuilder()
            .addInterceptor(object: Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request: Request = chain.request()
                    // A GET has no body, so the first !! throws here. The empty catch skips the
                    // rest of the logging, and the request still proceeds.
                    try {
                        Log.d("DNSHttpClient", "Request:$request")
                        Log.d("DNSHttpClient", "ContentLength:${request.body()!!.contentLength()}")
                        Log.d("DNSHttpClient", "ContentType:${request.body()!!.contentType()!!}")
                        Log.d("DNSHttpClient", "Headers:${request.headers()}")
                    } catch (e: Exception) { }
                    return chain.proceed(request)
                }
            }).build()

        val httpUrl = HttpUrl.Builder().scheme("http")
            .host(HTTP_DNS_ENTRY)
            .addQueryParameter("dn", hostname)
            .build()

        val request = Request.Builder().url(httpUrl).get().build()
        client.newCall(request).enqueue(object : Callback{
            // A network failure leaves the stored addresses unchanged.
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                Log.d("DNS", "DNS requestOnRequest:${response.code()}")
                var array: Array<String>? = null
                if (response.isSuccessful) {
                    try {
                        val body = response.body()
                        if (body != null) {
                            val bodyText = body.string()
                            Log.d("DNS", "DNS body:$bodyText")
                            array = bodyText.trim().split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            Log.d("DNS", "$array")
                        } else throw NullPointerException()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    response.close()
                }
                if (array == null || array.isEmpty()) {
                    Log.d("DNS", "no dns result")
                    return
                }
                updateIpList(hostname, array.toList())
            }
        })
    }


    fun setEnableDns(enableDns: Boolean) {
        Log.d("DNS", "setEnable:$enableDns")
        DnsManager.enableDns = enableDns
    }

    /**
     * The host's list is created outside the lock, but every add to it happens inside the lock.
     */
    fun updateIpList(hostname: String, newIps: List<String>) {
        Log.d("DNS", "updateIpList:$newIps")
        var ips: ArrayList<String>? = dnsIps[hostname]
        if (ips == null) {
            ips = ArrayList()
            dnsIps[hostname] = ips
        }
        synchronized(ips) {
            for (ip in newIps) {
                if (isIp(ip)
                    && canTrust(hostname, ip)
                    && !ips.contains(ip)) {
                    ips.add(ip)
                }
            }
        }
    }

}
