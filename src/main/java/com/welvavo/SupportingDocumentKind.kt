/*
 * Enumerates the supporting document kinds: passport, ID card, or other.
 */
package com.welvavo

enum class SupportingDocumentKind { PASSPORT, ID_CARD, OTHER }
