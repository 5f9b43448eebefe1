/*
 * Reads a certification's sync version, which is null when none is set.
 */
package com.welvavo

internal object CertificationSyncVersionLambda : (CertificationRecord) -> Long? {
    override fun invoke(cert: CertificationRecord): Long? = cert.syncVersion
}
