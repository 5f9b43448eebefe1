/*
 * Passes changes to the name menu's expanded flag straight to the view model.
 */
package com.welvavo

private fun nameMenuExpandedChange(viewModel: AddDiveSiteViewModel): (Boolean) -> Unit =
    viewModel::onNameMenuExpandedChange
