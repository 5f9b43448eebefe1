/*
 * Enumerates three document categories: certification, insurance and supporting material.
 */
package com.welvavo

enum class CertificationDocumentType {
    CERTIFICATION,
    INSURANCE,
    SUPPORTING
}
