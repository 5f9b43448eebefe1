/*
 * Models checking a saved dive computer for new dives, moving from idle through scanning to one
 * outcome; only Scanning and NewDivesFound carry data.
 */
package com.welvavo

// ── Sync state ────────────────────────────────────────────────────────────────

sealed class ComputerCheckState {
    object Idle             : ComputerCheckState()
    object NoComputerSaved  : ComputerCheckState()
    /**
     * Reports a running count of new dives, starting at zero.
     */
    data class Scanning(val newDivesFoundSoFar: Int = 0) : ComputerCheckState()
    object UpToDate         : ComputerCheckState()
    data class NewDivesFound(
        val count: Int,
        val deviceAddress: String,
        val deviceName: String,
    ) : ComputerCheckState()
    object DeviceNotFound   : ComputerCheckState()
}
