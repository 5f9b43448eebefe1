/*
 * Asks the view model to export the dive log and, when a URI comes back, offers it to other apps
 * through a share chooser.
 */
package com.welvavo

import android.content.Context
import android.content.Intent
import android.net.Uri

class ExportSsrfHandler(
  private val myDivesViewModel: MyDivesViewModel,
  private val context: Context,
) : () -> Unit {
  override fun invoke() {
    val uri: Uri? = myDivesViewModel.exportSsrf()
    // A null URI opens nothing.
    if (uri != null) {
      val intent =
        Intent(Intent.ACTION_SEND).apply {
          type = "text/xml"
          putExtra(Intent.EXTRA_STREAM, uri)
          // Lets the receiving app read the URI.
          addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
      context.startActivity(Intent.createChooser(intent, "Export dive log"))
    }
  }
}
