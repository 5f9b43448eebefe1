/*
 * Forwards each edit of the location text to the view model's query handler.
 */
package com.welvavo

internal fun locationQueryChanged(viewModel: AddDiveSiteViewModel): (String) -> Unit =
    viewModel::onLocationQueryChanged
