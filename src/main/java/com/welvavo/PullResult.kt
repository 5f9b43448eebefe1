/*
 * Fetches one pull response from the sync API, starting at the given since value.
 */
package com.welvavo

import retrofit2.Response

private suspend fun pullResult(
        api: SyncApiService, since: Long
    ): Response<PullResponse> = api.pull(since, 1)
