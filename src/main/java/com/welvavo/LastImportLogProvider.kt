/*
 * Wraps the view model's last-import-log lookup; the file may be null.
 */
package com.welvavo

import java.io.File

fun lastImportLogProvider(viewModel: SettingsViewModel): () -> File? {
    return {
        viewModel.getLastImportLog()
    }
}
