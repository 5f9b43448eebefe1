package com.welvavo

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TeardownScanLauncher(
  private val navScope: CoroutineScope,
  private val diveComputerViewModel: DiveComputerViewModel,
  private val navController: NavHostController,
) : () -> Unit {
  override fun invoke() {
    // This runs in navScope because awaitTeardown suspends, so invoke returns immediately.
    navScope.launch {
      // Let the current dive computer session shut down before opening the scan screen.
      diveComputerViewModel.awaitTeardown()
      navController.navigate("scan")
    }
  }
}
