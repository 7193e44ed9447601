package com.evrario.pass

import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.security.MessageDigest
import javax.imageio.ImageIO
import kotlin.concurrent.thread

/**
 * A pass server for the tests, on a local port: SMS codes, sessions (USS/PTOKEN cookies), the
 * image captcha, password changes and phone changes, kept in memory. A plain socket server, as
 * the JDK's HttpServer rewrites "Set-Cookie" to "Set-cookie".
 */
class PassServer {
    val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val url = "http://127.0.0.1:${socket.localPort}"
    val codes = HashMap<String, String>()
    /** phone -> MD5 of the password (the form PassCoreUtil.getEncrypt sends) */
    val passwords = hashMapOf("13800000000" to md5("old-secret"))
    val sessions = HashMap<String, String>()
    val tokens = HashMap<String, String>()
    val paths = ArrayList<String>()
    val tickets = HashSet<String>()
    var captchaAnswer = "7k2p"

    fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun json(body: String) = Reply(body.toByteArray())
    private fun ok(data: String = "null") = json("""{"errno":0,"errmsg":"","data":$data}""")
    private fun fail(errno: Int, msg: String) = json("""{"errno":$errno,"errmsg":"$msg"}""")

    class Reply(val body: ByteArray, val type: String = "application/json", val headers: List<String> = emptyList())

    private fun login(phone: String): Reply {
        val uss = "uss-$phone"
        sessions[uss] = phone
        return Reply(ok("""{"uid":"u-$phone","stoken":"st-$phone","stokenKey":"STOKEN","phone":"$phone"}""").body,
                headers = listOf("Set-Cookie: USS=$uss; Path=/; HttpOnly", "Set-Cookie: PTOKEN=pt-$phone; Path=/"))
    }

    private fun handle(path: String, p: Map<String, String>, cookies: Map<String, String>): Reply {
        val user = sessions[cookies["USS"]]
        val phone = p["phone"].takeUnless { it.isNullOrEmpty() } ?: p["uname"] ?: user ?: ""
        return when (path) {
            "/api/sms/send" -> if (phone.length == 11) { codes[phone] = "4321"; ok("""{"count":"90"}""") } else fail(10001, "手机号错误")
            "/api/sms/validate" -> if (codes[phone] == p["vcode"]) { tokens["tk-$phone"] = phone; ok("""{"token":"tk-$phone"}""") } else fail(20001, "验证码错误")
            "/api/login/sms", "/api/login/autoregister" -> if (codes[phone] == p["vcode"]) login(phone) else fail(20001, "验证码错误")
            "/sfpass/openservice/captchapair" -> ok("""{"token":"ct-1","url":"$url/captcha.png"}""")
            "/captcha.png" -> {
                val out = ByteArrayOutputStream()
                ImageIO.write(java.awt.image.BufferedImage(60, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out)
                Reply(out.toByteArray(), "image/png")
            }
            "/api/login" -> when {
                p["captchaToken"] != "ct-1" || p["captcha"] != captchaAnswer -> fail(20002, "图形验证码错误")
                passwords[p["loginName"]] == null -> fail(20003, "账号不存在")
                p["password"] != app.security.AesCipher.encrypt("REPLACE_WITH_KEY", passwords[p["loginName"]]!!) -> fail(20004, "密码错误")
                else -> login(p["loginName"]!!)
            }
            "/api/password/reset" -> tokens.remove(p["token"])?.let { passwords[it] = p["password"]!!; ok() } ?: fail(30001, "token无效")
            "/api/password/modify" -> if (user != null && passwords[user] == p["oldPassword"]) { passwords[user] = p["newPassword"]!!; ok() } else fail(30003, "原密码错误")
            "/api/ssn" -> if (user != null) ok("""{"token":"ssn-1","phone":"$user"}""") else fail(110003, "未登录")
            "/api/phone/modify" -> {
                val old = tokens.remove(p["token"])
                if (old == null || codes[p["phone"]] != p["vcode"]) fail(30004, "验证失败") else {
                    passwords[p["phone"]!!] = passwords.remove(old) ?: ""
                    sessions.entries.filter { it.value == old }.forEach { it.setValue(p["phone"]!!) }
                    ok()
                }
            }
            "/api/logout" -> { sessions.remove(cookies["USS"]); ok() }
            "/driver/login/logincas" -> if (p["sf_ucode"] == "SF001") { tickets.add("ST-SF001"); ok("""{"ticket":"ST-SF001","uid":"op-1"}""") } else fail(1, "")
            "/driver/logout" -> { tickets.remove(cookies["CAS_TICKET"]); ok() }
            else -> fail(404, "no such path")
        }
    }

    fun start(): PassServer {
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val s = try { socket.accept() } catch (e: Exception) { break }
                s.use {
                    val input = s.getInputStream().bufferedReader()
                    val target = input.readLine().split(" ")[1]
                    var length = 0
                    val cookies = HashMap<String, String>()
                    while (true) {
                        val line = input.readLine()
                        if (line.isNullOrEmpty()) break
                        if (line.startsWith("Content-Length:", true)) length = line.substringAfter(":").trim().toInt()
                        if (line.startsWith("Cookie:", true)) line.substringAfter(":").split(";")
                                .forEach { c -> cookies[c.substringBefore("=").trim()] = c.substringAfter("=") }
                    }
                    val body = String(CharArray(length).also { input.read(it) })
                    val params = (body + "&" + target.substringAfter("?", "")).split("&").filter { it.contains("=") }
                            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                    val path = target.substringBefore("?")
                    synchronized(this) { paths.add(path) }
                    val reply = synchronized(this) { handle(path, params, cookies) }
                    val head = listOf("HTTP/1.1 200 OK", "Content-Type: ${reply.type}", "Content-Length: ${reply.body.size}", "Connection: close") + reply.headers
                    s.getOutputStream().apply { write((head.joinToString("\r\n") + "\r\n\r\n").toByteArray()); write(reply.body); flush() }
                }
            }
        }
        return this
    }

    fun stop() = socket.close()
}
