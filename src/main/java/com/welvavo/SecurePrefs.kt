/*
 * Opens the named SharedPreferences file with its keys encrypted by AES256-SIV and its values by
 * AES256-GCM, under an AES256-GCM master key built on every call.
 */
package com.welvavo

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object SecurePrefs {
    fun get(context: Context, name: String): SharedPreferences {
        // The master key is held in the Android Keystore, and building it again reuses the
        // existing default key.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            name,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }
}
