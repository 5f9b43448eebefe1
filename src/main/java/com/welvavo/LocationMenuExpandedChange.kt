package com.welvavo

/**
 * Adapts the view model method to a Boolean expand or collapse callback.
 */
private fun locationMenuExpandedChange(viewModel: AddDiveSiteViewModel): (Boolean) -> Unit =
    viewModel::onLocationMenuExpandedChange
