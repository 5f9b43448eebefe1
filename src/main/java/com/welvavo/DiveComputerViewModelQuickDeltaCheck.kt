package com.welvavo

/**
 * Runs the quick delta check for the dive computer at [address].
 */
internal suspend fun DiveComputerViewModel.quickDeltaCheck(address: String, name: String) {
    // All work is passed on to runQuickDeltaCheckBody.
    runQuickDeltaCheckBody(address, name)
}
