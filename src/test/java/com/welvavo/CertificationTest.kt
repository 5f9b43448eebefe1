package com.welvavo

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CertificationTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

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

        vm.deleteRecord(added.id)
        waitFor(vm) { it.records.isEmpty() && !it.loading }
        assertTrue(vm.uiState.value.records.isEmpty())
        assertTrue(runBlocking(Dispatchers.IO) { CertificationStorage(app).getAllIncludingDeleted() }.single { it.id == added.id }.isDeleted)
    }

    @Test
    fun recognizedTextFillsFields() {
        val parse = CertificationOcr::class.java.getDeclaredMethod("parse", String::class.java).apply { isAccessible = true }
        val text = "PADI\nOpen Water Diver\nJane Marie Smith\nCert No: 12345ABC\nIssued: 03/04/2020\nValid until 2030-01-31"
        val result = parse.invoke(CertificationOcr, text) as CertificationOcrResult
        val values = result.fields.mapValues { it.value.value }
        assertEquals("PADI", values["issuerAgency"])
        assertEquals("OPEN WATER", values["level"])
        assertEquals("12345ABC", values["documentNumber"])
        assertEquals("2020-04-03", values["issueDate"])
        assertEquals("2030-01-31", values["expiryDate"])
        assertEquals("Jane Marie Smith", values["holderName"])
        val record = CertificationRecord(extractedFields = result.fields)
        // The labelled agency match is a rule, the unlabelled name line a guess.
        assertTrue("holderName" in record.ocrGuessedFields && "issuerAgency" !in record.ocrGuessedFields)
    }
}
