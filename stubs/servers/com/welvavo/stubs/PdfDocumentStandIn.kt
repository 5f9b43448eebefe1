// Stand-in for Android's PDF renderer (android.graphics.pdf.PdfDocument's native side, Skia's PDF backend),
// which Robolectric's host doesn't carry: a Robolectric shadow, registered in robolectric.properties. It keeps
// only the text drawn on each page with Canvas.drawText(String, x, y, paint) and writes it as a plain PDF
// (Helvetica, one text object a line). Other drawing is not kept.
package com.welvavo.stubs

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class PdfDocumentStandIn {
    @RealObject private lateinit var real: PdfDocument
    private val pages = mutableListOf<TextCanvas>()
    private var current: TextCanvas? = null

    class TextCanvas(val pageWidth: Int, val pageHeight: Int) : Canvas() {
        val lines = mutableListOf<String>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            val escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
            lines += "BT /F1 ${paint.textSize} Tf $x ${pageHeight - y} Td ($escaped) Tj ET"
        }
    }

    @Implementation
    protected fun nativeCreateDocument(): Long = 1

    @Implementation
    protected fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val canvas = TextCanvas(info.pageWidth, info.pageHeight)
        val page = ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info),
        )
        ReflectionHelpers.setField(real, "mCurrentPage", page)
        current = canvas
        return page
    }

    @Implementation
    protected fun nativeFinishPage(document: Long) {
        current?.let { pages += it }
        current = null
    }

    @Implementation
    protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun write(s: String) = pdf.write(s.toByteArray(Charsets.ISO_8859_1))
        fun obj(body: String) {
            offsets += pdf.size()
            write("${offsets.size} 0 obj\n$body\nendobj\n")
        }
        write("%PDF-1.4\n")
        // Objects: 1 catalog, 2 page tree, 3 font, then each page (4 + 2i) and its content stream (5 + 2i).
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>")
        obj("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        pages.forEachIndexed { i, page ->
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.pageWidth} ${page.pageHeight}] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>")
            val content = page.lines.joinToString("\n")
            obj("<< /Length ${content.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$content\nendstream")
        }
        val xref = pdf.size()
        write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { write("%010d 00000 n \n".format(it)) }
        write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        pdf.writeTo(out)
    }

    @Implementation
    protected fun nativeClose(document: Long) {}
}
