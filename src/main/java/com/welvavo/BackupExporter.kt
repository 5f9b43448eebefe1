/*
 * Gathers the current user's dives, photo and certification files, profile settings and library
 * records into a zip built entirely in memory. It then encrypts those bytes with the given
 * password and saves them as a timestamped file under the cache exports folder. export runs the
 * write helpers in a fixed order against one ZipOutputStream, and each helper adds its entries
 * through putBytesEntry. Encryption happens only after that stream is closed. Any exception along
 * the way gives a null Uri instead of a partial result.
 */
package com.welvavo

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.google.gson.GsonBuilder
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.text.Charsets

/**
 * Builds an encrypted `.dsb` backup file from all current user data.
 *
 * Archive layout (inside the encrypted zip):
 *
 *   manifest.json              — version, exportedAt, userId, appVersion
 *   dives/<deviceId>.json      — one file per device includes active dives and tombstones
 *   dives/pending_purge.json   — dives pending purge
 *   photos/…                   — mirror of filesDir/photos/<userId>/
 *   certifications/…           — mirror of filesDir/certifications/<userId>/
 *   profile.json
 *   risk_factors.json
 *   cylinders.json, equipment.json, buddies.json, dive_centers.json,
 *   dive_professionals.json, trips.json, dive_sites.json, hydration.json,
 *   certifications.json        — includes tombstones/inactive records where present
 */
object BackupExporter {

    /**
     * Shared by every JSON entry, so all backup JSON is pretty-printed; a null object is written
     * as the text null.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Returns a content Uri for sharing the finished file, or null when any step fails.
     */
    fun export(context: Context, userId: String, password: String): Uri? {
        return runCatching {
            // The timestamp has minute precision and also becomes exportedAt in the manifest, so
            // two exports within the same minute share one file name and the later one overwrites
            // the earlier file.
            val timestamp = LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm"))

            val exportsDir = File(context.cacheDir, "exports").also { it.mkdirs() }
            val dsbFile    = File(exportsDir, "welvavo_backup_$timestamp.dsb")

            val zipBytes = ByteArrayOutputStream().use { baos ->
                ZipOutputStream(baos).use { zip ->
                    writeManifest(zip, userId, timestamp)
                    writeDiveJsonFiles(zip, context, userId)
                    writePhotos(zip, context, userId)
                    writeCertificationFiles(zip, context, userId)
                    writeProfileData(zip, context)
                    writeLibraryData(zip, context)
                }
                // This runs after the inner use block has closed the zip stream, which writes the
                // archive's central directory; reading the bytes before that close would give an
                // incomplete archive.
                baos.toByteArray()
            }

            // The whole archive is held in memory and encrypted in one call, so memory use grows
            // with the total size of all photos and certification files.
            val encrypted = BackupCrypto.encrypt(zipBytes, password)
            dsbFile.outputStream().use { it.write(encrypted) }

            // The authority is the package name plus .fileprovider; getUriForFile throws if no
            // provider with that authority covers the file, and runCatching turns that into null.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", dsbFile)
        }.getOrNull()
    }

    // ── manifest ─────────────────────────────────────────────────────────────

    private fun writeManifest(zip: ZipOutputStream, userId: String, timestamp: String) {
        putJsonEntry(zip, "manifest.json", mapOf(
            "version"   to 1,
            "userId"    to userId,
            "exportedAt" to timestamp,
            "appVersion" to "0.1.1"
        ))
    }

    // ── dives ─────────────────────────────────────────────────────────────────

    private fun writeDiveJsonFiles(zip: ZipOutputStream, context: Context, userId: String) {
        val repository = DiveRepository(context)
        val divesByDevice = repository.loadAllDivesIncludingDeleted()
            .groupBy { it.deviceId }

        // One entry per deviceId holding both active and deleted dives; devices come in the order
        // their first dive was loaded.
        divesByDevice.forEach { (deviceId, dives) ->
            putBytesEntry(zip, "dives/$deviceId.json", gson.toJson(dives).toByteArray())
        }

        val pendingPurge = repository.getPendingPurgeDives()
        // When nothing is waiting, the pending-purge entry is left out rather than written as an
        // empty array.
        if (pendingPurge.isNotEmpty()) {
            putBytesEntry(zip, "dives/pending_purge.json", gson.toJson(pendingPurge).toByteArray())
        }
    }

    // ── binary directories ────────────────────────────────────────────────────

    private fun writePhotos(zip: ZipOutputStream, context: Context, userId: String) {
        val photosDir = File(context.filesDir, "photos/$userId")
        // A user without a photo folder adds no photo entries, and the export carries on.
        if (!photosDir.exists()) return
        photosDir.walkTopDown()
            .filter { it.isFile }
            .forEach { file ->
                val entryPath = "photos/${file.relativeTo(photosDir).path}"
                // Entry names drop the userId folder, so a file at photos/<userId>/trip/a.jpg
                // becomes photos/trip/a.jpg; each file is read fully into memory.
                putBytesEntry(zip, entryPath, file.readBytes())
            }
    }

    private fun writeCertificationFiles(zip: ZipOutputStream, context: Context, userId: String) {
        val certDir = File(context.filesDir, "certifications/$userId")
        if (!certDir.exists()) return
        // This is the same walk as for photos. walkTopDown also yields directories, including the
        // root, and the isFile filter skips them.
        certDir.walkTopDown()
            .filter { it.isFile }
            .forEach { file ->
                val entryPath = "certifications/${file.relativeTo(certDir).path}"
                putBytesEntry(zip, entryPath, file.readBytes())
            }
    }

    // ── profile and library data ──────────────────────────────────────────────

    private fun writeProfileData(zip: ZipOutputStream, context: Context) {
        // Each profile value is a single object rather than a list, and whatever get() returns is
        // serialized as is.
        putJsonEntry(zip, "profile.json", DiverProfileStorage(context).get())
        putJsonEntry(zip, "risk_factors.json", RiskFactorSettingsStorage(context).get())
    }

    private fun writeLibraryData(zip: ZipOutputStream, context: Context) {
        putJsonEntry(zip, "cylinders.json",          CylinderStorage(context).getAllIncludingDeleted())
        putJsonEntry(zip, "equipment.json",           EquipmentStorage(context).getAllIncludingDeleted())
        putJsonEntry(zip, "buddies.json",             BuddyStorage(context).getAllIncludingDeleted())
        putJsonEntry(zip, "dive_centers.json",        DiveCenterStorage(context).getAllIncludingDeleted())
        putJsonEntry(zip, "dive_professionals.json",  DiveProfessionalStorage(context).getAllIncludingDeleted())
        putJsonEntry(zip, "trips.json",               TripStorage(context).getAllIncludingDeleted())
        putJsonEntry(zip, "dive_sites.json",          SyncedDiveSiteStorage(context).getAllIncludingDeleted())
        // Hydration is the only library set read with getAll rather than getAllIncludingDeleted.
        putJsonEntry(zip, "hydration.json",           HydrationStorage(context).getAll())
        putJsonEntry(zip, "certifications.json",      CertificationStorage(context).getAllIncludingDeleted())
    }

    // ── zip helpers ───────────────────────────────────────────────────────────

    private fun putJsonEntry(zip: ZipOutputStream, name: String, obj: Any?) {
        putBytesEntry(zip, name, gson.toJson(obj).toByteArray(Charsets.UTF_8))
    }

    private fun putBytesEntry(zip: ZipOutputStream, name: String, bytes: ByteArray) {
        // Entry names must be unique within the archive; a repeated name makes putNextEntry throw,
        // which aborts the whole export through runCatching.
        zip.putNextEntry(ZipEntry(name))
        zip.write(bytes)
        zip.closeEntry()
    }
}
