/*
 * A singleton function that returns a record's id, typed as Any.
 */
package com.welvavo

internal object RecordIdSelector : (CertificationRecord) -> Any {
    override fun invoke(it: CertificationRecord) = it.id
}
