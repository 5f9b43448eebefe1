/*
 * Forwards the given URI to myDivesViewModel.importFit and does nothing else.
 */
package com.welvavo

import android.net.Uri

class ImportFitHandler(
  private val myDivesViewModel: MyDivesViewModel,
) : (Uri) -> Unit {
  override fun invoke(it: Uri) {
    myDivesViewModel.importFit(it)
  }
}
