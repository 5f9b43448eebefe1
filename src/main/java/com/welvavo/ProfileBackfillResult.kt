package com.welvavo

import retrofit2.Response

/** Pulls the diver profile from the very beginning (since = 0). */
suspend fun profileBackfillResult(api: SyncApiService): Response<PullResponse> =
    api.pull(0L, 1, "diverProfile")
