package com.welvavo

// Quotes a fingerprint for the JSON list passed to the native download.
internal object FingerprintsJsonTransform : (String) -> CharSequence {
    /**
     * Wraps the value in double quotes as-is, so abc becomes "abc".
     */
    override fun invoke(fingerprint: String): CharSequence = "\"$fingerprint\""
}
