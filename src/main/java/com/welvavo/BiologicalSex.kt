/*
 * Biological sex as one of exactly two values.
 */
package com.welvavo

enum class BiologicalSex { MALE, FEMALE }
