/*
 * Exercises CertificationViewModel against real storage: it imports a plain file or a PNG whose
 * embedded text serves as the card's recognized text, then edits, shares, exports and deletes
 * records. Every action changes state asynchronously, so the tests poll uiState until the records
 * match and loading is off. They read CertificationStorage on Dispatchers.IO to check what was
 * persisted, and the database is reset after each test.
 */
package com.welvavo

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.zip.CRC32
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CertificationTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = resetDb()

    /**
     * Idles the main looper before each check so that posted updates land. It gives up silently
     * after 200 rounds of 20 ms, about four seconds, and leaves the assertions that follow to
     * fail.
     */
    private fun waitFor(vm: CertificationViewModel, done: (CertificationUiState) -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(vm.uiState.value)) return
            Thread.sleep(20)
        }
    }

    @Test
    fun addEditAndDeleteRecordWithFile() {
        val vm = CertificationViewModel(app)
        waitFor(vm) { !it.loading }
        // The PDF body is read back from the record's own local copy, which shows that the import
        // kept the file's bytes.
        val scan = File(app.cacheDir, "padi card.pdf").apply { writeText("%PDF card") }
        vm.importFromUris(CertificationDocumentType.CERTIFICATION, listOf(Uri.fromFile(scan)))
        waitFor(vm) { it.records.isNotEmpty() && !it.loading }
        val added = vm.uiState.value.records.single()
        assertEquals("%PDF card", File(added.files.single().localPath!!).readText())

        vm.upsert(added.copy(holderName = "Jane Diver", documentNumber = "A1234"))
        waitFor(vm) { it.records.singleOrNull()?.holderName == "Jane Diver" && !it.loading }
        val stored = runBlocking(Dispatchers.IO) { CertificationStorage(app).getById(added.id)!! }
        assertEquals("A1234", stored.documentNumber)
        assertTrue(stored.hasManualOverrides)

        // Deletion is soft: the record leaves the UI list but stays in getAllIncludingDeleted with
        // isDeleted set.
        vm.deleteRecord(added.id)
        waitFor(vm) { it.records.isEmpty() && !it.loading }
        assertTrue(vm.uiState.value.records.isEmpty())
        assertTrue(runBlocking(Dispatchers.IO) { CertificationStorage(app).getAllIncludingDeleted() }.single { it.id == added.id }.isDeleted)
    }

    /** A real PNG whose tEXt chunk carries [text]: what the ML Kit stand-in reads as the card's recognized text. */
    private fun pngWithText(file: File, text: String): File {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // The body is the chunk type, then the keyword, a zero byte and the text, which tEXt
        // stores as Latin-1.
        val body = "tEXt".toByteArray() + "Comment\u0000$text".toByteArray(Charsets.ISO_8859_1)
        val crc = CRC32().apply { update(body) }.value.toInt()
        // The length field counts only the data, so the 4 type bytes are subtracted. The buffer
        // adds 4 bytes for that field and 4 for the CRC, which covers type and data as PNG
        // requires.
        val chunk = ByteBuffer.allocate(body.size + 8).putInt(body.size - 4).put(body).putInt(crc).array()
        // Bytes 0 to 33 are the 8-byte signature plus the 25-byte IHDR chunk (4 length, 4 type, 13
        // data, 4 CRC), so the new chunk sits right after IHDR.
        return file.apply { writeBytes(png.copyOfRange(0, 33) + chunk + png.copyOfRange(33, png.size)) }
    }

    @Test
    fun imageImportRecognizesFieldsThenEditsSharesAndSaves() {
        // Registers the png extension so that the imported file resolves to the image/png type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val vm = CertificationViewModel(app)
        waitFor(vm) { !it.loading }
        // The expected values below read 03/04/2020 day first, as 3 April 2020, and the level as
        // "OPEN WATER" without "Diver".
        val text = "PADI\nOpen Water Diver\nJane Marie Smith\nCert No: 12345ABC\nIssued: 03/04/2020\nValid until 2030-01-31"
        vm.importFromUris(CertificationDocumentType.CERTIFICATION, listOf(Uri.fromFile(pngWithText(File(app.cacheDir, "card.png"), text))))
        waitFor(vm) { it.records.isNotEmpty() && !it.loading }
        val added = vm.uiState.value.records.single()
        assertEquals(OcrStatus.COMPLETED, added.ocrStatus)
        assertEquals(listOf("PADI", "OPEN WATER", "Jane Marie Smith", "12345ABC", "2020-04-03", "2030-01-31"),
            listOf(added.issuerAgency, added.level, added.holderName, added.documentNumber, added.issueDate, added.expiryDate))
        // The labelled agency match is a rule, the unlabelled name line a guess.
        assertTrue("holderName" in added.ocrGuessedFields && "issuerAgency" !in added.ocrGuessedFields)

        val draft = mutableStateOf(added.copy(holderName = "Jane Smith", issueDate = "2021-02-29"))
        val error = mutableStateOf<String?>(null)
        // STRICT resolving rejects 2021-02-29 because 2021 is not a leap year. The pattern uses
        // "uuuu" because under STRICT, "yyyy" would also demand an era.
        val save = DraftSaveAction(vm::upsert, draft, DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT), error)
        save()
        assertEquals("Issue date must be in YYYY-MM-DD format.", error.value)
        draft.value = draft.value.copy(issueDate = "2021-02-28")
        save()
        waitFor(vm) { it.records.singleOrNull()?.holderName == "Jane Smith" && !it.loading }
        val edited = vm.uiState.value.records.single()
        assertEquals("2021-02-28" to "12345ABC", edited.issueDate to edited.documentNumber)
        assertTrue(edited.hasManualOverrides)

        vm.toggleSelected(edited.id)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShareDocumentsAction(vm, activity)()
        // The started activity's intent wraps the actual send intent under EXTRA_INTENT; that
        // intent carries the edited name in its text and the image as a FileProvider stream.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "image/png", shared.action to shared.type)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Name: Jane Smith"))
        val stream = shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.welvavo.fileprovider", stream.authority)

        val image = File(edited.files.single().localPath!!)
        val saved = File(app.cacheDir, "saved.png")
        // ExportImageTask runs as the coroutine body. The loop waits up to five seconds for the
        // copy to reach the source's size, then cancels the job before the bytes are compared.
        val job = CoroutineScope(Dispatchers.IO).launch(block = ExportImageTask(app, PendingExport(image, "card.png"), Uri.fromFile(saved), SnackbarHostState()))
        val end = System.currentTimeMillis() + 5_000
        while (saved.length() < image.length() && System.currentTimeMillis() < end) Thread.sleep(20)
        job.cancel()
        assertTrue(saved.readBytes().contentEquals(image.readBytes()))
    }

    @Test
    fun documentNumberIsTheCardNumberNotAPlainWord() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val vm = CertificationViewModel(app)
        waitFor(vm) { !it.loading }
        // A labelled number after "Valid until", and an unlabelled number beside longer words.
        val labelled = "PADI\nOpen Water Diver\nValid until 2030-01-31\nCert No: 12345ABC"
        val unlabelled = "SSI\nAdventurer\nJane Marie Smith\n1234567"
        // Each import is awaited until the list holds i + 1 records, so the two cards are
        // recognized one after the other.
        listOf(labelled, unlabelled).forEachIndexed { i, text ->
            vm.importFromUris(CertificationDocumentType.CERTIFICATION, listOf(Uri.fromFile(pngWithText(File(app.cacheDir, "card$i.png"), text))))
            waitFor(vm) { it.records.size == i + 1 && !it.loading }
        }
        // Compared as a set because the order of the records is not checked. The labelled card
        // must yield the value after "Cert No:" rather than the date line, and the unlabelled card
        // its digit run rather than a longer word.
        assertEquals(setOf("12345ABC", "1234567"), vm.uiState.value.records.map { it.documentNumber }.toSet())
    }
}
