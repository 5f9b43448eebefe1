/*
 * Reads text from a certification image through ML Kit's Latin text recognizer and turns it into
 * named fields, each with a confidence, a source tag and a grade. extract loads the image, awaits
 * recognition through the Task bridge, and hands the trimmed text to parse. parse first applies
 * labelled regexes (source OCR_RULE), then a date range, then line heuristics and loose date scans
 * (OCR_GUESS). Each fallback checks containsKey first, so it fills a key only when earlier steps
 * left it empty. The document confidence is the mean of the kept field confidences.
 */
package com.welvavo

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the Task reports back: success resumes with its result, failure rethrows the
 * exception in the caller, and Task cancellation cancels the coroutine.
 */
private suspend fun <T> Task<T>.await(): T {
    return suspendCancellableCoroutine<T> { cont ->
        addOnSuccessListener { cont.resume(it) }
        addOnFailureListener { cont.resumeWithException(it) }
        addOnCanceledListener { cont.cancel() }
    }
}

object CertificationOcr {

    private val agencyPattern = Regex("\\b(PADI|SSI|CMAS|NAUI|SDI|TDI|IANTD|BSAC|RAID|GUE)\\b", RegexOption.IGNORE_CASE)
    /**
     * Matches are uppercased by parse, so "Nitrox" becomes "NITROX"; at a given position "ADVANCED
     * OPEN WATER" still matches whole because the shorter alternative fails on its first letter.
     */
    private val levelPattern = Regex("\\b(OPEN WATER|ADVANCED OPEN WATER|RESCUE DIVER|DIVEMASTER|MASTER SCUBA DIVER|NITROX|ENRICHED AIR)\\b", RegexOption.IGNORE_CASE)
    /**
     * Line-anchored: an optional "Diver", then "Name", then a colon or dash, capturing the rest of
     * the line, so "Diver Name: Jane Doe" yields "Jane Doe".
     */
    private val namePattern = Regex("(?im)^(?:diver\\s*)?name\\s*[:\\-]\\s*(.+)$")
    /**
     * A keyword, an optional no/number/#, an optional separator, then a token of at least 4
     * letters, digits or hyphens that must contain a digit; "Card No: AB-1234" yields "AB-1234".
     */
    private val numberPattern = Regex("(?im)\\b(?:cert(?:ification)?|card|policy|document|passport|id)\\s*(?:no|number|#)?\\s*[:\\-]?\\s*((?=[A-Z\\-]*[0-9])[A-Z0-9\\-]{4,})")
    /**
     * Accepts day-first or year-first numeric dates with dot, slash or dash, so "Issued:
     * 12.03.2021" captures "12.03.2021", which normalizeDate turns into "2021-03-12".
     */
    private val issuePattern = Regex("(?im)(?:issue(?:d)?\\s*date|issued|date\\s*of\\s*issue)\\s*[:\\-]?\\s*([0-9]{1,2}[./\\-][0-9]{1,2}[./\\-][0-9]{2,4}|[0-9]{4}[./\\-][0-9]{1,2}[./\\-][0-9]{1,2})")
    private val expiryPattern = Regex("(?im)(?:expiry|expiration|expires|valid\\s*until)\\s*[:\\-]?\\s*([0-9]{1,2}[./\\-][0-9]{1,2}[./\\-][0-9]{2,4}|[0-9]{4}[./\\-][0-9]{1,2}[./\\-][0-9]{1,2})")
    private val monthDatePattern = Regex("(?i)\\b(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)[a-z]*\\s+[0-9]{1,2},\\s*[0-9]{4}\\b")
    /**
     * Two dates of any of the three forms joined by a dash, "to", "until", "through" or "thru";
     * group 1 is the start and group 2 the end.
     */
    private val dateRangePattern = Regex("(?i)((?:[0-9]{1,2}[./\\-][0-9]{1,2}[./\\-][0-9]{2,4}|[0-9]{4}[./\\-][0-9]{1,2}[./\\-][0-9]{1,2}|(?:Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)[a-z]*\\s+[0-9]{1,2},\\s*[0-9]{4}))\\s*(?:-|to|until|through|thru)\\s*((?:[0-9]{1,2}[./\\-][0-9]{1,2}[./\\-][0-9]{2,4}|[0-9]{4}[./\\-][0-9]{1,2}[./\\-][0-9]{1,2}|(?:Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)[a-z]*\\s+[0-9]{1,2},\\s*[0-9]{4}))")
    private val genericDatePattern = Regex("([0-9]{1,2}[./\\-][0-9]{1,2}[./\\-][0-9]{2,4}|[0-9]{4}[./\\-][0-9]{1,2}[./\\-][0-9]{1,2})")

    @Throws(IOException::class)
    suspend fun extract(context: Context, uri: Uri): CertificationOcrResult {
        val image = InputImage.fromFilePath(context, uri)
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        return try {
            val text = recognizer.process(image).await().text.orEmpty().trim()
            parse(text)
        } finally {
            // Runs whether recognition succeeds or throws.
            recognizer.close()
        }
    }

    private fun parse(raw: String): CertificationOcrResult {
        val fields = linkedMapOf<String, OcrFieldValue>()
        // Whitespace is collapsed and blank lines dropped; only the guess helpers read these
        // lines, while every regex scans raw.
        val lines = raw.lines()
            .map { it.trim().replace(Regex("\\s+"), " ") }
            .filter { it.isNotBlank() }

        // Each rule keeps only the first match in the whole text.
        agencyPattern.find(raw)?.groupValues?.getOrNull(1)?.trim()?.let { addField(fields, "issuerAgency", it.uppercase(), 0.95, "OCR_RULE") }
        levelPattern.find(raw)?.groupValues?.getOrNull(1)?.trim()?.let { addField(fields, "level", it.uppercase(), 0.9, "OCR_RULE") }
        namePattern.find(raw)?.groupValues?.getOrNull(1)?.trim()?.let { addField(fields, "holderName", it, 0.88, "OCR_RULE") }
        numberPattern.find(raw)?.groupValues?.getOrNull(1)?.trim()?.let { addField(fields, "documentNumber", it, 0.85, "OCR_RULE") }
        issuePattern.find(raw)?.groupValues?.getOrNull(1)?.trim()?.let { addField(fields, "issueDate", normalizeDate(it), 0.82, "OCR_RULE") }
        expiryPattern.find(raw)?.groupValues?.getOrNull(1)?.trim()?.let { addField(fields, "expiryDate", normalizeDate(it), 0.84, "OCR_RULE") }
        // A range start fills effectiveDate and, at lower confidence, issueDate; its end fills
        // expiryDate; values already set by the labelled rules are kept.
        dateRangePattern.find(raw)?.let { match ->
            val start = normalizeDate(match.groupValues[1])
            val end = normalizeDate(match.groupValues[2])
            if (!fields.containsKey("effectiveDate")) {
                addField(fields, "effectiveDate", start, 0.83, "OCR_GUESS")
            }
            if (!fields.containsKey("expiryDate")) {
                addField(fields, "expiryDate", end, 0.83, "OCR_GUESS")
            }
            if (!fields.containsKey("issueDate")) {
                addField(fields, "issueDate", start, 0.78, "OCR_GUESS")
            }
        }

        // insuranceProvider has no labelled rule, so its heuristic is always tried.
        if (!fields.containsKey("holderName")) {
            guessHolderName(lines)?.let { addField(fields, "holderName", it, 0.67, "OCR_GUESS") }
        }
        if (!fields.containsKey("insuranceProvider")) {
            guessInsuranceProvider(lines)?.let { addField(fields, "insuranceProvider", it, 0.69, "OCR_GUESS") }
        }
        if (!fields.containsKey("documentNumber")) {
            guessDocumentNumber(lines)?.let { addField(fields, "documentNumber", it, 0.64, "OCR_GUESS") }
        }
        if (!fields.containsKey("issueDate") || !fields.containsKey("expiryDate")) {
            // Numeric and month-name dates are normalized, and only those that became yyyy-MM-dd
            // survive; a two-digit year such as "3.4.20" is dropped. Sorting ISO strings is
            // chronological, so "03/04/2020" and "2022-01-15" give ["2020-04-03", "2022-01-15"].
            val dateCandidates = (genericDatePattern.findAll(raw).map { normalizeDate(it.groupValues[1]) } +
                monthDatePattern.findAll(raw).map { normalizeDate(it.value) })
                .filter { it.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) }
                .distinct()
                .sorted()
                .toList()
            if (!fields.containsKey("issueDate") && dateCandidates.isNotEmpty()) {
                addField(fields, "issueDate", dateCandidates.first(), 0.72, "OCR_GUESS")
            }
            // effectiveDate takes the earliest date only when a start word appears somewhere in
            // the text.
            if (!fields.containsKey("effectiveDate") && dateCandidates.isNotEmpty() && containsStartHint(raw)) {
                addField(fields, "effectiveDate", dateCandidates.first(), 0.72, "OCR_GUESS")
            }
            if (!fields.containsKey("expiryDate")) {
                // Two or more dates give the latest as expiry; a single date counts as expiry only
                // if an expiry word appears, so it can equal the issueDate just set.
                val inferredExpiry = when {
                    dateCandidates.size >= 2 -> dateCandidates.last()
                    dateCandidates.size == 1 && containsExpiryHint(raw) -> dateCandidates.first()
                    else -> null
                }
                inferredExpiry?.let { addField(fields, "expiryDate", it, 0.71, "OCR_GUESS") }
            }
        }

        val confidence = if (raw.isBlank()) {
            0.0
        } else {
            // With no fields the score is 0.35; fields at 0.95 and 0.85 average to 0.9.
            fields.values.map { it.confidence }.ifEmpty { listOf(0.35) }.average()
        }
        return CertificationOcrResult(
            rawText = raw,
            documentConfidence = confidence,
            fields = fields
        )
    }

    private fun addField(
        fields: MutableMap<String, OcrFieldValue>,
        key: String,
        value: String,
        confidence: Double,
        source: String
    ) {
        // Blank values are skipped, so the key stays absent and later fallbacks can still fill it.
        if (value.isBlank()) return
        fields[key] = OcrFieldValue(
            value = value.trim(),
            confidence = confidence,
            source = source,
            grade = confidenceGrade(confidence)
        )
    }

    /**
     * Turns month-name or numeric dates into yyyy-MM-dd; anything it cannot place is returned
     * trimmed but otherwise unchanged.
     */
    private fun normalizeDate(raw: String): String {
        val value = raw.trim().replace('.', '-').replace('/', '-')
        val monthText = Regex("(?i)^(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)[a-z]*\\s+([0-9]{1,2}),\\s*([0-9]{4})$")
        // Uses the first three letters of the month, so "March 5, 2021" gives "2021-03-05".
        monthText.find(value)?.let { match ->
            val month = mapOf(
                "jan" to "01", "feb" to "02", "mar" to "03", "apr" to "04",
                "may" to "05", "jun" to "06", "jul" to "07", "aug" to "08",
                "sep" to "09", "oct" to "10", "nov" to "11", "dec" to "12"
            )[match.groupValues[1].take(3).lowercase()] ?: return raw.trim()
            val day = match.groupValues[2].padStart(2, '0')
            val year = match.groupValues[3]
            return "$year-$month-$day"
        }
        val parts = value.split('-')
        if (parts.size != 3) return raw.trim()
        // A four-character first part is read as year-month-day, "2021/3/5" to "2021-03-05"; a
        // four-character last part as day-month-year, "05.03.2021" to "2021-03-05".
        return if (parts[0].length == 4) {
            val year = parts[0].padStart(4, '0')
            val month = parts[1].padStart(2, '0')
            val day = parts[2].padStart(2, '0')
            "$year-$month-$day"
        } else if (parts[2].length == 4) {
            val year = parts[2].padStart(4, '0')
            val month = parts[1].padStart(2, '0')
            val day = parts[0].padStart(2, '0')
            "$year-$month-$day"
        } else {
            raw.trim()
        }
    }

    /**
     * Rule confidences 0.82 to 0.84 grade as MEDIUM; 0.85 and above grade as HIGH.
     */
    private fun confidenceGrade(confidence: Double): String = when {
        confidence >= 0.85 -> "HIGH"
        confidence >= 0.60 -> "MEDIUM"
        else -> "LOW"
    }

    /**
     * Lines with a digit score -1; lines of 2 to 4 words containing letters score their count of
     * capitalized words, so "Jane Doe" scores 2. Kept lines need a positive score, length 6 to 48
     * and no blocked substring; the highest score wins, and the stable sort keeps the earlier line
     * on ties.
     */
    private fun guessHolderName(lines: List<String>): String? {
        val blocked = setOf("cert", "certification", "card", "issue", "issued", "expiry", "expires", "policy", "number", "passport", "insurance", "dive", "open water", "nitrox")
        return lines.asSequence()
            .map { it.replace(Regex("\\.{2,}$"), "").trim() }
            .map { line ->
                val words = line.split(" ").filter { it.any(Char::isLetter) }
                val score = when {
                    line.any(Char::isDigit) -> -1
                    words.size in 2..4 -> words.count { it.firstOrNull()?.isUpperCase() == true }
                    else -> 0
                }
                line to score
            }
            .filter { (line, score) ->
                score > 0 && line.length in 6..48 &&
                    blocked.none { line.lowercase().contains(it) }
            }
            .sortedByDescending { (_, score) -> score }
            .map { it.first }
            .firstOrNull()
    }

    /**
     * Punctuation other than & and hyphen becomes spaces; lines must be 3 to 40 characters with
     * letters and no digits. && binds tighter than ||, so the capitalization test applies only to
     * the 1-to-3-word branch, and the first qualifying line is returned.
     */
    private fun guessInsuranceProvider(lines: List<String>): String? {
        return lines.asSequence()
            .map { it.replace(Regex("[^A-Za-z0-9 &\\-]"), " ").replace(Regex("\\s+"), " ").trim() }
            .filter { it.length in 3..40 }
            .filter { it.any(Char::isLetter) && it.none(Char::isDigit) }
            .filter {
                val lower = it.lowercase()
                lower.contains("insurance") || lower.contains("assurance") || lower.contains("safe") ||
                    lower.contains("protect") || it.split(" ").size in 1..3 && it.firstOrNull()?.isUpperCase() == true
            }
            .firstOrNull()
    }

    private fun guessDocumentNumber(lines: List<String>): String? {
        // Tokens from all lines are ranked together, so a date such as "12-03-2021" is a token
        // scoring 12 and outranks "AB1234".
        val numbered = lines.asSequence()
            .mapNotNull { line ->
                val upper = line.uppercase()
                // Lines are uppercased first because the token pattern only accepts A–Z. Score is
                // length plus 2 for a digit and 1 for a letter, so "AB1234" scores 9. An
                // all-letter word such as "WATER" has no digit and is not taken.
                val token = numberTokenPattern.findAll(upper).map { it.value }.toList()
                token.map { candidate ->
                    val digits = candidate.any(Char::isDigit)
                    val letters = candidate.any(Char::isLetter)
                    val score = (if (digits) 2 else 0) + (if (letters) 1 else 0) + candidate.length
                    candidate to score
                }
            }
            .flatten()
            .filter { (candidate, _) ->
                candidate != "PADI" && candidate != "SSI" && candidate.any(Char::isDigit)
            }
            .sortedByDescending { it.second }
            .map { it.first }
            .firstOrNull()
        return numbered
    }

    /**
     * Plain substring tests on the lowercased whole text.
     */
    private fun containsExpiryHint(raw: String): Boolean {
        val text = raw.lowercase()
        return text.contains("expiry") || text.contains("expires") || text.contains("valid until")
    }

    private fun containsStartHint(raw: String): Boolean {
        val text = raw.lowercase()
        // Substring test, so "from" anywhere in the text counts as a start hint.
        return text.contains("from") || text.contains("effective") || text.contains("start") || text.contains("valid from")
    }

    /**
     * Applied only to uppercased lines; \b also breaks tokens at spaces and punctuation.
     */
    private val numberTokenPattern = Regex("\\b[A-Z0-9\\-]{5,20}\\b")
}
