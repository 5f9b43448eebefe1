package com.welvavo

import java.io.File
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Reads the dive files kept before the Room database: JSON text sealed with AES-GCM under the
 * app's master key in the Android keystore (the key SecurePrefs' MasterKey uses). A file holds
 * [magic][iv][ciphertext + tag]; plain JSON files lack the magic.
 */
object DiveFileCrypto {
    private const val MAGIC = "DSENC1"
    private const val KEYSTORE = "AndroidKeyStore"
    private const val KEY_ALIAS = "_androidx_security_master_key_"
    private const val IV_SIZE = 12
    private const val TAG_SIZE_BITS = 128
    private const val TRANSFORMATION = "AES/GCM/NoPadding"

    fun isEncryptedFile(file: File): Boolean {
        if (!file.isFile || file.length() <= MAGIC.length + IV_SIZE) return false
        val header = ByteArray(MAGIC.length)
        file.inputStream().use { if (it.read(header) != header.size) return false }
        return String(header, StandardCharsets.US_ASCII) == MAGIC
    }

    /** Throws when the key is gone or the file was altered (GCM tag check). */
    fun readEncryptedText(file: File): String {
        val bytes = file.readBytes()
        val iv = bytes.copyOfRange(MAGIC.length, MAGIC.length + IV_SIZE)
        val key = KeyStore.getInstance(KEYSTORE).apply { load(null) }.getKey(KEY_ALIAS, null) as SecretKey
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_SIZE_BITS, iv))
        val plain = cipher.doFinal(bytes, MAGIC.length + IV_SIZE, bytes.size - MAGIC.length - IV_SIZE)
        return String(plain, StandardCharsets.UTF_8)
    }
}
