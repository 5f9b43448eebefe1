/*
 * Keeps a local account store: the whole user list is one Gson JSON array in one preferences file,
 * and the signed-in user's id sits in a second one. Every change reads the full list through
 * getAllUsers, edits it in memory and writes it back whole through saveUsers. Passwords are stored
 * as PBKDF2 strings of the form prefix$iterations$salt$hash, while older bare SHA-256 hex values
 * are still accepted and are rehashed on the next successful login. Registering the first account
 * and deleting any account also move or remove per-user dive and photo files under filesDir.
 */
package com.welvavo

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Arrays
import java.util.Base64
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class UserRepository(private val context: Context) {
    companion object {
        private const val PBKDF2_PREFIX = "pbkdf2"
        /**
         * The iteration count is written into each stored hash, so changing it affects only new
         * hashes; verifyPassword reads the count back from the stored string.
         */
        private const val PBKDF2_ITERATIONS = 120_000
        private const val PBKDF2_SALT_BYTES = 16
        private const val PBKDF2_KEY_BITS = 256
    }

    private val userPrefs: SharedPreferences = context.getSharedPreferences("divesync_users", Context.MODE_PRIVATE)
    private val sessionPrefs: SharedPreferences = context.getSharedPreferences("divesync_session", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getAllUsers(): List<User> {
        // A missing key means no one has registered yet, and malformed JSON is also treated as an
        // empty list rather than an error.
        val json = userPrefs.getString("users", null) ?: return emptyList()
        return try {
            gson.fromJson(json, Array<User>::class.java)?.toList() ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    private fun saveUsers(users: List<User>) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following getAllUsers sees the new list.
        userPrefs.edit().putString("users", gson.toJson(users)).apply()
    }

    fun register(email: String, password: String, displayName: String? = null): AuthResult {
        val normalizedEmail = email.trim().lowercase()
        if (normalizedEmail.isBlank()) return AuthResult.Error("Email is required")
        if (!normalizedEmail.contains("@")) return AuthResult.Error("Enter a valid email address")
        // A non-null result from the policy is the message to return; null means the password
        // passed.
        PasswordPolicy.validate(password, normalizedEmail, displayName)?.let { return AuthResult.Error(it) }

        val users = getAllUsers().toMutableList()
        if (users.any { it.email == normalizedEmail }) {
            return AuthResult.Error("An account with this email already exists")
        }

        val user = User(
            id = UUID.randomUUID().toString(),
            email = normalizedEmail,
            passwordHash = hashPassword(password),
            displayName = displayName?.trim()?.takeIf { it.isNotBlank() }
        )
        users.add(user)
        saveUsers(users)
        // A new account is signed in straight away.
        setCurrentUserId(user.id)

        // Migrirajte stare podatke samo prvom korisniku.
        if (users.size == 1) {
            // The size is checked after the add, so 1 means the list was empty before this
            // registration.
            migrateLegacyData(user.id)
        }
        return AuthResult.Success(user)
    }

    fun login(email: String, password: String): AuthResult {
        val normalizedEmail = email.trim().lowercase()
        // An unknown email and a wrong password return the same message, so the response does not
        // reveal which accounts exist.
        val user = getAllUsers().find { it.email == normalizedEmail }
            ?: return AuthResult.Error("Incorrect email or password")

        val passwordValid = verifyPassword(user.passwordHash, user.email, password)
        if (!passwordValid) {
            return AuthResult.Error("Incorrect email or password")
        }

        // Automatski diže stare korisnike sa slabijeg hash formata.
        val finalUser = if (isLegacyHash(user.passwordHash)) {
            // Rehashing needs the plaintext, which is only at hand right after a successful check;
            // updateUser stores the PBKDF2 form so later logins take the newer path.
            user.copy(passwordHash = hashPassword(password)).also { updateUser(it) }
        } else {
            user
        }
        setCurrentUserId(finalUser.id)
        return AuthResult.Success(finalUser)
    }

    fun findOrCreate(email: String, password: String, displayName: String?, emailVerified: Boolean = false): AuthResult {
        val normalizedEmail = email.trim().lowercase()
        val existing = getAllUsers().find { it.email == normalizedEmail }
        return if (existing != null) {
            // The given password replaces the stored hash and emailVerified is set from the
            // argument before the account becomes current.
            val updated = existing.copy(passwordHash = hashPassword(password), emailVerified = emailVerified)
            updateUser(updated)
            setCurrentUserId(updated.id)
            AuthResult.Success(updated)
        } else {
            // The raw email is passed because register normalizes it itself.
            register(email, password, displayName)
        }
    }

    fun getCurrentUserId(): String? = sessionPrefs.getString("current_user_id", null)

    fun getCurrentUser(): User? {
        val userId = getCurrentUserId() ?: return null
        // A stored id whose user has since been deleted yields null.
        return getAllUsers().find { it.id == userId }
    }

    /**
     * Passing null removes the key instead of storing null, so getCurrentUserId returns null
     * afterwards.
     */
    fun setCurrentUserId(id: String?) {
        sessionPrefs.edit().apply {
            if (id != null) {
                putString("current_user_id", id)
            } else {
                remove("current_user_id")
            }
        }.apply()
    }

    fun logout() {
        setCurrentUserId(null)
    }

    fun updateUser(user: User): Boolean {
        val users = getAllUsers().toMutableList()
        val index = users.indexOfFirst { it.id == user.id }
        // Nothing is written when no user has that id, and the caller gets false.
        if (index >= 0) {
            users[index] = user
            saveUsers(users)
            return true
        }
        return false
    }

    fun changePassword(userId: String, current: String, newPass: String): AuthResult {
        val user = getAllUsers().find { it.id == userId } ?: return AuthResult.Error("User not found")
        // The new password is checked against policy before the current one is verified, so a weak
        // new password is reported even when the current password is wrong.
        PasswordPolicy.validate(newPass, user.email, user.displayName)?.let { return AuthResult.Error(it) }
        if (!verifyPassword(user.passwordHash, user.email, current)) {
            return AuthResult.Error("Current password is incorrect")
        }
        val updated = user.copy(passwordHash = hashPassword(newPass))
        val updateSuccess = updateUser(updated)
        return if (updateSuccess) {
            AuthResult.Success(updated)
        } else {
            AuthResult.Error("Failed to update password")
        }
    }

    fun deleteUser(userId: String) {
        // An unknown id writes the list back unchanged.
        val users = getAllUsers().filter { it.id != userId }
        saveUsers(users)
        if (getCurrentUserId() == userId) {
            logout()
        }
        // Per-user data lives in the dive database, dives/<id> and photos/<id>.
        DiveRepository(context).clearAllForUser(userId)
        // These paths match the per-user folders that migrateLegacyData creates.
        File(context.filesDir, "dives/$userId").deleteRecursively()
        File(context.filesDir, "photos/$userId").deleteRecursively()
    }

    private fun migrateLegacyData(userId: String) {
        val legacyDivesDir = File(context.filesDir, "dives")
        val userDivesDir = File(context.filesDir, "dives/$userId")
        userDivesDir.mkdirs()
        // Only loose .json files directly in dives/ are moved; per-user subfolders are directories
        // and fail the filter.
        legacyDivesDir.listFiles { f -> f.isFile && f.extension == "json" }?.forEach { file ->
            file.copyTo(File(userDivesDir, file.name), overwrite = true)
            file.delete()
        }

        val legacyPhotos = File(context.filesDir, "photos")
        val userPhotos = File(context.filesDir, "photos/$userId")
        userPhotos.mkdirs()
        // Excluding userId keeps the new per-user folder from being copied into itself.
        legacyPhotos.listFiles { f -> f.isDirectory && f.name != userId }?.forEach { dir ->
            dir.copyRecursively(File(userPhotos, dir.name), overwrite = true)
            dir.deleteRecursively()
        }
    }

    private fun legacyHash(email: String, password: String): String {
        // The legacy value is SHA-256 over email, password and a fixed suffix, written as
        // lowercase hex; since the email is part of the input, verification must use the stored
        // email.
        val salted = "$email:$password:divesync"
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(salted.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun hashPassword(password: String): String {
        // A fresh 16-byte random salt per call means the same password hashes differently each
        // time.
        val salt = ByteArray(PBKDF2_SALT_BYTES).also { SecureRandom().nextBytes(it) }
        val spec = PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, PBKDF2_KEY_BITS)
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(spec)
            .encoded
        val encoder = Base64.getEncoder()
        // Standard Base64 output never contains '$', so splitting on it in verifyPassword yields
        // exactly four parts.
        return "$PBKDF2_PREFIX\$$PBKDF2_ITERATIONS\$${encoder.encodeToString(salt)}\$${encoder.encodeToString(hash)}"
    }

    private fun verifyPassword(stored: String, email: String, password: String): Boolean {
        // Any value without the prefix, including the 64-character hex from legacyHash, is
        // compared in the legacy way.
        if (isLegacyHash(stored)) return stored == legacyHash(email, password)
        val parts = stored.split('$')
        if (parts.size != 4 || parts[0] != PBKDF2_PREFIX) return false
        val iterations = parts[1].toIntOrNull() ?: return false
        val salt = runCatching { Base64.getDecoder().decode(parts[2]) }.getOrNull() ?: return false
        val expected = runCatching { Base64.getDecoder().decode(parts[3]) }.getOrNull() ?: return false
        // Key length comes from the decoded stored hash, e.g. 32 bytes gives 256 bits, so hashes
        // of other lengths still verify.
        val spec = PBEKeySpec(password.toCharArray(), salt, iterations, expected.size * 8)
        val actual = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return Arrays.equals(actual, expected)
    }

    /**
     * The check includes the separator, so a value that merely begins with "pbkdf2" counts as
     * legacy.
     */
    private fun isLegacyHash(stored: String): Boolean = !stored.startsWith("$PBKDF2_PREFIX\$")
}
