/*
 * Uri callback whose invoke returns at once, leaving the Uri unused.
 */
package com.welvavo

import android.net.Uri

private object MyDivesNoOpImportFit : (Uri) -> Unit {
    override fun invoke(it: Uri) { }
}
