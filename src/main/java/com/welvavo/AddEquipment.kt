/*
 * Saves one equipment item, reloads the stored list and types, and publishes them on the main
 * thread. It then tells the caller whether the saved item's id appears in the reloaded list. An
 * exception from storage is logged and reported to onResult as false.
 */
package com.welvavo

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SettingsViewModel.addEquipment(eq: Equipment, onResult: ((Boolean) -> Unit)?) {
    try {
        Log.d("SettingsViewModel", "Attempting to add equipment: ${eq.brand} ${eq.model} (id=${eq.id})")
        val saved = equipmentStorage.add(eq)
        val updated = equipmentStorage.getAll()
        val types = equipmentStorage.getTypes()
        // Verification uses the id returned by add rather than eq.id.
        val verified = updated.any { it.id == saved.id }
        val idsSnapshot = updated.joinToString(prefix = "[", postfix = "]") { it.id }
        // Both values are set on the main thread before onEquipmentChanged is invoked.
        withContext(Dispatchers.Main) {
            _equipment.value = updated
            _equipmentTypes.value = types
        }
        onEquipmentChanged?.invoke()
        if (verified) {
            Log.d("SettingsViewModel", "Successfully added equipment")
            SyncLogger.i("SettingsViewModel", "addEquipment: success id=${saved.id} type=${saved.type} brand='${saved.brand}' model='${saved.model}' sourceId=${eq.id}")
        } else {
            Log.e("SettingsViewModel", "Equipment add verification failed: savedId=${saved.id} sourceId=${eq.id} not found after save")
            SyncLogger.e("SettingsViewModel", "addEquipment: failed verification savedId=${saved.id} sourceId=${eq.id} visibleCount=${updated.size} visibleIds=$idsSnapshot types=$types")
        }
        withContext(Dispatchers.Main) {
            onResult?.invoke(verified)
        }
        return
    } catch (e: Exception) {
        Log.e("SettingsViewModel", "Error adding equipment", e)
        SyncLogger.e("SettingsViewModel", "addEquipment: failed id=${eq.id} type=${eq.type}", e)
        // Failures reach the caller as false, on the main thread like the success path.
        withContext(Dispatchers.Main) { onResult?.invoke(false) }
    }
}
