/*
 * Passes changes to the location menu's expanded flag straight to the view model.
 */
package com.welvavo

internal fun locationMenuExpandedChange(viewModel: AddDiveSiteViewModel): (Boolean) -> Unit =
    viewModel::onLocationMenuExpandedChange
