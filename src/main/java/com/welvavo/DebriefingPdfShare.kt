package com.welvavo

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import java.io.File

/**
 * Writes the debriefings, each starting on a new A4 page, to cacheDir/exports/debriefings.pdf and
 * opens the share sheet with it through the FileProvider. An empty list shares nothing.
 */
fun shareInterviewsAsPdf(context: Context, interviews: List<PostDiveInterview>, allDives: List<DiveLog>) {
    if (interviews.isEmpty()) return
    val doc = PdfDocument()
    val paint = Paint().apply { textSize = 11f }
    var pageNo = 0
    for (iv in interviews) {
        val label = allDives.find { it.id == iv.diveId }?.let { interviewDiveLabel(it) } ?: "Debriefing #${iv.interviewNumber}"
        // Long lines are cut into 90-character pieces; a page holds 50 lines (A4: 595 x 842 pt).
        val lines = buildDebriefingShareText(iv, label).lines().flatMap { if (it.isEmpty()) listOf("") else it.chunked(90) }
        lines.chunked(50).forEach { pageLines ->
            val page = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, ++pageNo).create())
            pageLines.forEachIndexed { i, line -> page.canvas.drawText(line, 40f, 50f + i * 15f, paint) }
            doc.finishPage(page)
        }
    }
    val file = File(File(context.cacheDir, "exports").apply { mkdirs() }, "debriefings.pdf")
    file.outputStream().use { doc.writeTo(it) }
    doc.close()
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "application/pdf"
        putExtra(Intent.EXTRA_SUBJECT, "Sentinel Dive Debriefings")
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(intent, "Share debriefings PDF"))
}

/** Shares one debriefing as a PDF, labelled with its dive when [dive] is known. */
fun shareInterviewAsPdf(context: Context, interview: PostDiveInterview, dive: DiveLog?) =
    shareInterviewsAsPdf(context, listOf(interview), listOfNotNull(dive))
