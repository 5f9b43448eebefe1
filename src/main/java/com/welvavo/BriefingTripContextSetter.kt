/*
 * Passes a nullable trip id straight to the view model's briefing setter.
 */
package com.welvavo

class BriefingTripContextSetter(
    private val viewModel: DashboardViewModel,
) : (String?) -> Unit {

    override fun invoke(id: String?) {
        viewModel.setBriefingTripContext(id)
    }
}
