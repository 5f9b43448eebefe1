package com.welvavo

/**
 * Progress is reported as counts, not a fraction: for example, 3 of 10.
 */
interface ProgressCallback {
    /** Reports progress as [current] out of [total]. */
    fun onProgress(current: Int, total: Int)

    /**
     * Called when a single dive has been downloaded.
     *
     * @param diveJson JSON string of the downloaded dive
     */
    fun onDiveDownloaded(diveJson: String)
}
