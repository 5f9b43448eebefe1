// Run setting for stand-in servers: sends java.net.URL connections for a public host (e.g.
// generativelanguage.googleapis.com, which the app holds as a fixed constant) to a local stand-in
// at http://127.0.0.1:<port>. Every other URL opens with the JDK's own handlers. Used by the tests
// and the start harness only; the app's code is not changed.
package com.welvavo.stubs.server

import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.concurrent.ConcurrentHashMap

object HostRedirect {
    private val routes = ConcurrentHashMap<String, String>()
    private var installed = false

    /** Sends every http/https URL whose host is [host] to [localBase] (e.g. "http://127.0.0.1:4711"). */
    fun route(host: String, localBase: String) {
        install()
        routes[host.lowercase()] = localBase.trimEnd('/')
    }

    fun unroute(host: String) { routes.remove(host.lowercase()) }

    @Synchronized
    private fun install() {
        if (installed) return
        // URLs made before the factory is set keep the JDK handlers; new URLs made against them as
        // context inherit those handlers (URL(URL, String)).
        val jdkHttp = URL("http://127.0.0.1/")
        val jdkHttps = URL("https://127.0.0.1/")
        URL.setURLStreamHandlerFactory { protocol ->
            when (protocol) {
                "http", "https" -> object : URLStreamHandler() {
                    override fun openConnection(u: URL): URLConnection = open(u, null)
                    override fun openConnection(u: URL, p: Proxy?): URLConnection = open(u, p)
                    private fun open(u: URL, p: Proxy?): URLConnection {
                        val base = routes[u.host.lowercase()]
                        val target = if (base != null) URL(jdkHttp, base + u.file)
                        else URL(if (u.protocol == "https") jdkHttps else jdkHttp, u.toExternalForm())
                        return if (p == null) target.openConnection() else target.openConnection(p)
                    }
                }
                else -> null
            }
        }
        installed = true
    }
}
