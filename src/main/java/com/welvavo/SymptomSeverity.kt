/*
 * Four symptom severity levels, declared in order from NONE to STRONG.
 */
package com.welvavo

enum class SymptomSeverity { NONE, LITTLE, MEDIUM, STRONG }
