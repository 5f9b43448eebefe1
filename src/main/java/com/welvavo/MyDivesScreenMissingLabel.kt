/*
 * Maps a few profile field keys to readable labels and passes any other key through unchanged.
 */
package com.welvavo

internal object MyDivesScreenMissingLabel : (String) -> CharSequence {
    override fun invoke(field: String): CharSequence {
      // An unknown key falls back to itself, so "age" yields "age".
      return when (field) {
        "biologicalSex" -> "Biological sex"
        "weightKg" -> "Weight"
        "heightCm" -> "Height"
        "birthDate" -> "Birth date"
        else -> field
      }
    }
}
