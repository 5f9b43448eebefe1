package com.welvavo

/**
 * Page label stored in CertificationFileMeta, covering front, back, five numbered pages, or other.
 */
enum class CertificationPageLabel {
    FRONT, BACK, PAGE_1, PAGE_2, PAGE_3, PAGE_4, PAGE_5, OTHER;
}
