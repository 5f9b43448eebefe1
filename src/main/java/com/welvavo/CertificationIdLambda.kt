/*
 * Extracts a certification record's id as a reusable function object.
 */
package com.welvavo

internal object CertificationIdLambda : (CertificationRecord) -> String {
    override fun invoke(cert: CertificationRecord): String = cert.id
}
