package com.welvavo

import java.io.File

/**
 * Holds a file that has been written but not yet handed to the document picker.
 *
 * @property source        File to be exported.
 * @property suggestedName Filename to pre-populate in the document picker dialog.
 */
internal data class PendingExport(val source: File, val suggestedName: String)
