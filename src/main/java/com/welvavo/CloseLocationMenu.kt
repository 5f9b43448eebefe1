/*
 * Builds a callback that collapses the location dropdown through the view model.
 */
package com.welvavo

internal fun closeLocationMenu(viewModel: AddDiveSiteViewModel): () -> Unit =
    { viewModel.onLocationMenuExpandedChange(false) }
