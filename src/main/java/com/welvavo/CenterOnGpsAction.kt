package com.welvavo

/** Centers the map on the current GPS position. */
internal fun CenterOnGpsAction(viewModel: DashboardViewModel): () -> Unit = {
    viewModel.centerOnGps()
}
