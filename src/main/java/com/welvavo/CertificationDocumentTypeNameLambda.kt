/*
 * Maps a certification record to the name of its document type enum.
 */
package com.welvavo

internal object CertificationDocumentTypeNameLambda : (CertificationRecord) -> String {
    override fun invoke(cert: CertificationRecord): String = cert.documentType.name
}
