/*
 * Reads a certification record's sync state as a reusable function object.
 */
package com.welvavo

internal object CertificationSyncStateLambda : (CertificationRecord) -> SyncState {
    override fun invoke(cert: CertificationRecord): SyncState = cert.syncState
}
