/*
 * Supplies the database passphrase. The first call creates 32 random bytes and saves them
 * Base64-encoded in a SecurePrefs store; later calls decode and return the same bytes.
 */
package com.welvavo.db

import android.content.Context
import android.util.Base64
import com.welvavo.SecurePrefs
import java.security.SecureRandom

object DbPassphrase {
    private const val PREFS_NAME = "divesync_db_key"
    private const val KEY_PASSPHRASE = "passphrase"
    private const val PASSPHRASE_BYTES = 32

    fun getOrCreate(context: Context): ByteArray {
        val prefs = SecurePrefs.get(context, PREFS_NAME)
        val encoded = prefs.getString(KEY_PASSPHRASE, null)
        // NO_WRAP here matches the flag used when the string is written below.
        if (encoded != null) return Base64.decode(encoded, Base64.NO_WRAP)

        val raw = ByteArray(PASSPHRASE_BYTES).also { SecureRandom().nextBytes(it) }
        // commit() writes synchronously, so the key reaches disk before it is returned.
        prefs.edit().putString(KEY_PASSPHRASE, Base64.encodeToString(raw, Base64.NO_WRAP)).commit()
        return raw
    }
}
