package com.welvavo

/** Dashboard entry: runs the quick check for new dives once, while no check has run yet. */
fun checkComputerOnEntry(viewModel: DiveComputerViewModel) {
    if (viewModel.computerCheckState.value is ComputerCheckState.Idle) viewModel.quickDeltaCheck()
}
