/*
 * Turns a missing field name into a readable label, e.g. heightCm becomes Height, while unknown
 * names pass through unchanged.
 */
package com.welvavo

private object MissingFieldLabel : (String) -> CharSequence {
    override fun invoke(field: String): CharSequence = when (field) {
        "biologicalSex" -> "Biological sex"
        "birthDate" -> "Birth date"
        "heightCm" -> "Height"
        "weightKg" -> "Weight"
        else -> field
    }
}
