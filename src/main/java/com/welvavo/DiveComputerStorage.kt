/*
 * Keeps remembered dive computers, newest first, as one JSON array in SharedPreferences, rewriting
 * the whole array on each save or delete.
 */
package com.welvavo

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DiveComputerStorage(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("divesync_dive_computers", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val listType = object : TypeToken<List<RememberedDiveComputer>>() {}.type

    fun loadAll(): List<RememberedDiveComputer> {
        val json = prefs.getString("computers", null) ?: return emptyList()
        // An unparsable blob reads as empty, so the next save overwrites it.
        return try { gson.fromJson(json, listType) } catch (_: Exception) { emptyList() }
    }

    fun save(computer: RememberedDiveComputer) {
        // Removing any entry with the same key keeps keys unique, and index 0 moves the newest
        // save to the front.
        val existing = loadAll().filter { it.key != computer.key }.toMutableList()
        existing.add(0, computer)
        prefs.edit().putString("computers", gson.toJson(existing)).apply()
    }

    fun delete(key: String) {
        val updated = loadAll().filter { it.key != key }
        prefs.edit().putString("computers", gson.toJson(updated)).apply()
    }

    companion object {
        /**
         * Transport prefixes keep BLE and USB keys from colliding.
         */
        fun bleKey(address: String) = "ble_$address"
        fun usbKey(vendorId: Int, productId: Int) = "usb_${vendorId}_${productId}"
    }
}
