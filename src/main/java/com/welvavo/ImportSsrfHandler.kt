/*
 * Forwards the given URI to myDivesViewModel.importSsrf and does nothing else.
 */
package com.welvavo

import android.net.Uri

class ImportSsrfHandler(
  private val myDivesViewModel: MyDivesViewModel,
) : (Uri) -> Unit {
  override fun invoke(it: Uri) {
    myDivesViewModel.importSsrf(it)
  }
}
