package com.welvavo

/**
 * Passes each edit of the dive site name to the view model.
 */
internal class AddDiveSiteNameChange(
    private val viewModel: AddDiveSiteViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onNameChanged(value)
}
