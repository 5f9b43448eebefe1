/*
 * Forwards each edit of the name text to the view model's name handler.
 */
package com.welvavo

private fun nameChanged(viewModel: AddDiveSiteViewModel): (String) -> Unit =
    viewModel::onNameChanged
