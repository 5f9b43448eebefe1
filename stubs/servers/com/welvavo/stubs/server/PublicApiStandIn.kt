// Run setting that points the app's fixed https hosts of Open-Meteo, Nominatim and Overpass (called with
// OkHttp, which HostRedirect can't reach) at MapApiStandIns on this machine, without touching the app's URLs:
// an HTTPS proxy on 127.0.0.1 (free port) that the JVM's https.proxyHost/https.proxyPort name (OkHttp's
// default ProxySelector honours them). For CONNECT to one of those hosts it answers TLS itself with a
// certificate made at start for those names (keytool), which the run trusts through javax.net.ssl.trustStore,
// and hands the plain requests to MapApiStandIns; CONNECT to any other host gets 502, as if unreachable.
// 127.* and localhost stay direct. Each test JVM starts its own on free ports, so parallel forks don't clash.
package com.welvavo.stubs.server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

class PublicApiStandIn(dataDir: File = GeminiStandIn.dataDir()) : AutoCloseable {
    private val services = MapApiStandIns(dataDir)
    private val plain = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val proxy = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val keyStore = File.createTempFile("public-api-stand-in", ".p12").apply { delete(); deleteOnExit() }
    private val keyManagers: Array<javax.net.ssl.KeyManager>
    // Made at the first connection, from the security providers then in place (Robolectric puts Conscrypt first).
    private val tls by lazy { SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) } }
    private val saved = mutableMapOf<String, String?>()
    val proxyPort: Int get() = proxy.localPort

    init {
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val san = MapApiStandIns.HOSTS.joinToString(",") { "dns:$it" }
        val made = ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "7", "-dname", "CN=public API stand-in", "-ext", "SAN=$san", "-storetype", "PKCS12",
            "-keystore", keyStore.path, "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start()
        check(made.waitFor() == 0) { "keytool: " + made.inputStream.reader().readText() }
        val ks = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, PASS.toCharArray()) } }
        keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, PASS.toCharArray()) }.keyManagers
        plain.createContext("/") { ex -> ex.use { services.handle(it) } }
        plain.executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        plain.start()
        thread(isDaemon = true, name = "public-api-proxy") {
            while (!proxy.isClosed) {
                val client = runCatching { proxy.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { tunnel(client) }.onFailure { client.close() } }
            }
        }
    }

    /** Sets this JVM's proxy and trust-store properties so the app's calls to the stood-in hosts land here. */
    fun routeAppHosts(): PublicApiStandIn = apply {
        mapOf(
            "https.proxyHost" to "127.0.0.1", "https.proxyPort" to proxyPort.toString(),
            "javax.net.ssl.trustStore" to keyStore.path, "javax.net.ssl.trustStorePassword" to PASS,
            "javax.net.ssl.trustStoreType" to "PKCS12",
        ).forEach { (k, v) -> saved.putIfAbsent(k, System.getProperty(k)); System.setProperty(k, v) }
    }

    override fun close() {
        saved.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        proxy.close()
        plain.stop(0)
    }

    private fun tunnel(client: Socket) {
        val head = StringBuilder()
        val input = client.getInputStream()
        while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: return client.close())
        val target = Regex("^CONNECT ([^:\\s]+):(\\d+) ").find(head)?.groupValues?.get(1)?.lowercase()
        val out = client.getOutputStream()
        if (target == null || target !in MapApiStandIns.HOSTS) {
            out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            return client.close()
        }
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
        out.flush()
        val secure = tls.socketFactory.createSocket(client, "127.0.0.1", client.port, true) as SSLSocket
        secure.useClientMode = false
        secure.startHandshake()
        val back = Socket(InetAddress.getLoopbackAddress(), plain.address.port)
        thread(isDaemon = true) { pump(back.getInputStream(), secure.outputStream, secure, back) }
        pump(secure.inputStream, back.getOutputStream(), secure, back)
    }

    private fun pump(from: InputStream, to: OutputStream, a: Socket, b: Socket) {
        try {
            val buf = ByteArray(8192)
            while (true) {
                val n = from.read(buf)
                if (n < 0) break
                to.write(buf, 0, n)
                to.flush()
            }
        } catch (_: Exception) {
        } finally {
            a.close()
            b.close()
        }
    }

    private companion object {
        const val PASS = "stand-in"
    }
}
