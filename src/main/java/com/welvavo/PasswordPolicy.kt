/*
 * Checks a candidate password against ordered rules and returns the message of the first rule it
 * breaks, or null when all pass. The checks run from length and character classes, through a
 * common-password list and repeated-run and sequence detection, to rejecting fragments of the
 * user's email or display name.
 */
package com.welvavo

internal object PasswordPolicy {
    private val commonWeakPasswords = setOf(
        "password",
        "password1",
        "password123",
        "12345678",
        "123456789",
        "qwerty",
        "qwerty123",
        "admin123",
        "welcome123",
        "letmein123"
    )

    fun validate(
        password: String,
        email: String?,
        displayName: String?
    ): String? {
        if (password.length < 8) return "Password must be at least 8 characters"
        if (password.none { it.isLowerCase() }) return "Password must include at least one lowercase letter"
        if (password.none { it.isUpperCase() }) return "Password must include at least one uppercase letter"
        if (password.none { it.isDigit() }) return "Password must include at least one digit"

        val lower = password.lowercase()
        // Matching is case-insensitive, so "Password1" is rejected here even though it passes
        // every earlier check.
        if (lower in commonWeakPasswords) return "Password is too common"
        if (hasRepeatedRun(password)) return "Password is too repetitive"
        if (hasAscendingSequence(password)) return "Password contains an obvious sequence"

        // Only the part before "@" is used, and an email without "@" is used whole. For example,
        // "jo.smith" contributes only "smith", because "jo" is shorter than 3 characters.
        val identifiers = normalizedParts(email?.substringBefore("@")) + normalizedParts(displayName)
        if (identifiers.any { lower.contains(it) }) {
            return "Password must not contain your personal information"
        }
        return null
    }

    // Lowercased alphanumeric fragments of at least 3 characters
    private fun normalizedParts(value: String?): List<String> {
        if (value.isNullOrBlank()) return emptyList()
        // The split keeps only ASCII letters and digits, so "José" yields "jos".
        return value
            .lowercase()
            .split(Regex("[^a-z0-9]+"))
            .map { it.trim() }
            .filter { it.length >= 3 }
    }

    /**
     * Case-sensitive: "aaaa" trips the check but "aAaa" does not.
     */
    private fun hasRepeatedRun(password: String, runLength: Int = 4): Boolean {
        var run = 1
        for (i in 1 until password.length) {
            if (password[i] == password[i - 1]) {
                run++
                if (run >= runLength) return true
            } else {
                run = 1
            }
        }
        return false
    }

    private fun hasAscendingSequence(password: String, length: Int = 4): Boolean {
        val lower = password.lowercase()
        // This finds runs of consecutive character codes such as "abcd" or "1234". A password
        // shorter than the length gives an empty range and returns false.
        for (i in 0..(lower.length - length)) {
            var ascending = true
            for (j in 1 until length) {
                if (lower[i + j] != (lower[i + j - 1] + 1)) {
                    ascending = false
                    break
                }
            }
            if (ascending) return true
        }
        return false
    }
}
