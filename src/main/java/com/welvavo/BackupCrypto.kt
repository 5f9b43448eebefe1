/*
 * Encrypts and decrypts backup bytes with a password, using AES-GCM under a 256-bit key derived by
 * PBKDF2-HMAC-SHA256 from the password and a random salt. encrypt writes a container of magic tag,
 * salt, iteration count, IV and ciphertext-with-tag. decrypt reads that layout back in the same
 * order and derives the key again with the stored iteration count, so older containers stay
 * readable if ITERATIONS changes.
 */
package com.welvavo

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object BackupCrypto {
    private const val MAGIC = "DSBK01"
    private const val SALT_SIZE = 16
    private const val IV_SIZE = 12
    private const val KEY_SIZE_BITS = 256
    private const val ITERATIONS = 150_000
    private const val TAG_SIZE_BITS = 128
    private const val TRANSFORMATION = "AES/GCM/NoPadding"

    fun encrypt(plain: ByteArray, password: String): ByteArray {
        require(password.isNotBlank()) { "Password is required" }
        // A fresh salt and IV on every call keep the same password from producing the same key and
        // nonce pair, which GCM must never reuse.
        val salt = ByteArray(SALT_SIZE).also { SecureRandom().nextBytes(it) }
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val key = deriveKey(password, salt)

        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_SIZE_BITS, iv))
        // Java's GCM appends the 16-byte tag, so 100 plain bytes become 116, and the container
        // totals 6+16+4+12+116 = 154 bytes.
        val encrypted = cipher.doFinal(plain)

        // [magic][salt][iterations][iv][ciphertext]
        val output = ByteBuffer.allocate(MAGIC.length + SALT_SIZE + 4 + IV_SIZE + encrypted.size)
        output.put(MAGIC.toByteArray(StandardCharsets.US_ASCII))
        output.put(salt)
        output.putInt(ITERATIONS)
        output.put(iv)
        output.put(encrypted)
        return output.array()
    }

    fun decrypt(container: ByteArray, password: String): ByteArray {
        require(password.isNotBlank()) { "Password is required" }
        // The container needs at least 39 bytes so the header reads cannot underflow; a body too
        // short to hold a tag is rejected later by doFinal.
        if (container.size < MAGIC.length + SALT_SIZE + 4 + IV_SIZE + 1) {
            throw IllegalArgumentException("Invalid backup file")
        }
        val buffer = ByteBuffer.wrap(container)
        val headerBytes = ByteArray(MAGIC.length)
        buffer.get(headerBytes)
        val header = String(headerBytes, StandardCharsets.US_ASCII)
        if (header != MAGIC) {
            throw IllegalArgumentException("Unsupported backup format")
        }
        val salt = ByteArray(SALT_SIZE)
        buffer.get(salt)
        // Reads the big-endian int written by putInt in encrypt.
        val iterations = buffer.int
        val iv = ByteArray(IV_SIZE)
        buffer.get(iv)
        val ciphertext = ByteArray(buffer.remaining())
        buffer.get(ciphertext)

        val key = deriveKey(password, salt, iterations)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_SIZE_BITS, iv))
        // doFinal checks the tag, so a wrong password or altered bytes throw AEADBadTagException
        // instead of returning garbage.
        return cipher.doFinal(ciphertext)
    }

    private fun deriveKey(password: String, salt: ByteArray, iterations: Int = ITERATIONS): SecretKeySpec {
        val spec = PBEKeySpec(password.toCharArray(), salt, iterations, KEY_SIZE_BITS)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val keyBytes = factory.generateSecret(spec).encoded
        return SecretKeySpec(keyBytes, "AES")
    }
}
