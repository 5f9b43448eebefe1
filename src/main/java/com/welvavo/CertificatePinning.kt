/*
 * Adds OkHttp certificate pinning for the sync server from build settings: a comma-separated pin
 * list, where only entries starting with "sha256/" count, and an optional host allowlist. applyTo
 * installs a pinner only for an HTTPS base URL whose host passes the allowlist. hasValidPinsFor
 * runs the same checks without changing anything.
 */
package com.welvavo

import okhttp3.CertificatePinner
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

object CertificatePinning {

    /**
     * Ignores the URL and the allowlist, so this can be true while hasValidPinsFor is false.
     */
    fun hasAnyPinsConfigured(): Boolean {
        return parseCsv(BuildConfig.SYNC_CERT_PINS).any { it.startsWith("sha256/") }
    }

    fun hostOrNull(baseUrl: String): String? {
        return baseUrl.toHttpUrlOrNull()?.host
    }

    fun applyTo(builder: OkHttpClient.Builder, baseUrl: String) {
        val pins = parseCsv(BuildConfig.SYNC_CERT_PINS).filter { it.startsWith("sha256/") }
        if (pins.isEmpty()) return

        val url = baseUrl.toHttpUrlOrNull() ?: return
        if (!url.isHttps) return

        val host = url.host
        val allowlistedHosts = parseCsv(BuildConfig.SYNC_PIN_HOSTS)
        // An empty allowlist admits any host, while a host missing from a non-empty list gets no
        // pinner at all.
        if (allowlistedHosts.isNotEmpty() && host !in allowlistedHosts) return

        val pinnerBuilder = CertificatePinner.Builder()
        pins.forEach { pin -> pinnerBuilder.add(host, pin) }
        builder.certificatePinner(pinnerBuilder.build())
    }

    fun hasValidPinsFor(baseUrl: String): Boolean {
        val pins = parseCsv(BuildConfig.SYNC_CERT_PINS).filter { it.startsWith("sha256/") }
        if (pins.isEmpty()) return false

        val url = baseUrl.toHttpUrlOrNull() ?: return false
        if (!url.isHttps) return false

        val allowlistedHosts = parseCsv(BuildConfig.SYNC_PIN_HOSTS)
        return allowlistedHosts.isEmpty() || url.host in allowlistedHosts
    }

    /**
     * Trims entries and drops blank ones, so " a , ,b" gives [a, b].
     */
    private fun parseCsv(raw: String): List<String> = raw
        .split(',')
        .map { it.trim() }
        .filter { it.isNotBlank() }
}
