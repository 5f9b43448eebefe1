/*
 * Turns a chosen dive site kind into a call to the view model's onKindChanged.
 */
package com.welvavo

internal class AddDiveSiteKindChanged(
    private val viewModel: AddDiveSiteViewModel,
) : (SyncedDiveSiteKind) -> Unit {
    override fun invoke(kind: SyncedDiveSiteKind) = viewModel.onKindChanged(kind)
}
