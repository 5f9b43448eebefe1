/*
 * Restores a password-encrypted zip backup into whichever user is active in UserSession, and can
 * read just its manifest first. readManifest and restore each open the Uri again, decrypt the
 * whole file into memory with BackupCrypto, and walk the zip entries in order. restore first
 * deletes the active user's files and repository data, then sends each entry by name to the
 * matching storage class. JSON text is optionally rewritten by rewritePaths and markDirty before
 * Gson parses it. Dive logs are reset to CLEAN, while most other restored records are set to
 * DIRTY.
 */
package com.welvavo

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Reads and restores encrypted WelvaVo backup archives.
 *
 * [restore] imports everything in the archive into the active
 * [UserSession] user. File paths that point at the backup's user are
 * rewritten to the active user.
 */
object BackupRestorer {

    /**
     * One Gson instance serves the manifest, profile, settings and every list parse below.
     */
    private val gson = Gson()

    /**
     * Every parameter has a default, so Kotlin gives the class a no-argument constructor. Gson
     * uses it, leaving fields missing from manifest.json at these defaults.
     */
    data class BackupManifest(
        val version: Int = 0,
        val userId: String = "",
        val exportedAt: String = "",
        val appVersion: String = ""
    )

    /**
     * Decrypt [uri] with [password] and return its manifest, or null if the
     * archive cannot be read or has no manifest.
     */
    fun readManifest(context: Context, uri: Uri, password: String): BackupManifest? = runCatching {
        // A null stream, a failed decrypt or bad JSON all throw inside runCatching, so the caller
        // gets null instead of an exception.
        requireNotNull(context.contentResolver.openInputStream(uri)).use { raw ->
            val zipBytes = BackupCrypto.decrypt(raw.readBytes(), password)
            ZipInputStream(ByteArrayInputStream(zipBytes)).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    if (entry.name == "manifest.json") {
                        // return@use leaves the inner use block with the parsed manifest, which
                        // then becomes the value of the outer use and of runCatching.
                        return@use gson.fromJson(zis.readUtf8(), BackupManifest::class.java)
                    }
                    // Any entry that is not the manifest is skipped unread; closeEntry moves the
                    // stream past its data before nextEntry.
                    zis.closeEntry()
                    entry = zis.nextEntry
                }
                // Reached when the archive has no entry named manifest.json.
                null
            }
        }
    }.getOrNull()

    /**
     * Wipe the active user's data and restore the backup into that user.
     */
    fun restore(context: Context, uri: Uri, manifest: BackupManifest, password: String) {
        // A restore needs an active user; without one it throws before anything is deleted.
        val targetUserId = UserSession.currentUserId
            ?: throw IllegalStateException("No active user")
        // The manifest's userId is only used by rewritePaths. When it equals the target, paths are
        // left unchanged.
        val sourceUserId = manifest.userId

        val repo = DiveRepository(context)

        // Wipe the existing user's data before restoring.
        File(context.filesDir, "dives/$targetUserId").deleteRecursively()
        File(context.filesDir, "photos/$targetUserId").deleteRecursively()
        File(context.filesDir, "certifications/$targetUserId").deleteRecursively()
        // The pending-purge list lives outside the dives directory as its own per-user file, so it
        // is deleted separately.
        File(context.filesDir, "pending_purge_dives_$targetUserId.json").delete()
        // Clears the repository's records for the user, in addition to the files deleted above.
        repo.clearAllForUser(targetUserId)

        // The archive is read a second time here. If the resolver gives no stream, this block is
        // skipped and nothing is imported.
        context.contentResolver.openInputStream(uri)?.use { raw ->
            val zipBytes = BackupCrypto.decrypt(raw.readBytes(), password)
            ZipInputStream(ByteArrayInputStream(zipBytes)).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    val name = entry.name

                    // Directory entries carry no data and fall through to closeEntry.
                    if (!entry.isDirectory) {
                        when {
                            // pending_purge.json is excluded here so the next branch handles it.
                            // In a when, only the first matching branch runs.
                            name.startsWith("dives/") && name.endsWith(".json") &&
                                name != "dives/pending_purge.json" -> {
                                // For example, "dives/abc123.json" gives the device key "abc123"
                                // for saveDivesForDevice.
                                val filename = name.removePrefix("dives/").removeSuffix(".json")
                                var text = zis.readUtf8()
                                text = rewritePaths(text, sourceUserId, targetUserId, context)
                                val logs: List<DiveLog> = fromJsonList(gson, text)
                                // Restored dives go through prepareForRestore, so they are saved
                                // as CLEAN with their rejection state cleared.
                                repo.saveDivesForDevice(targetUserId, filename, logs.map { it.prepareForRestore() })
                            }

                            name == "dives/pending_purge.json" -> {
                                // Paths are rewritten before markDirty. Each entry is passed to
                                // addPendingPurgeDive one by one, in list order.
                                val text = rewritePaths(zis.readUtf8(), sourceUserId, targetUserId, context)
                                    .let { markDirty(it) }
                                val logs: List<DiveLog> = fromJsonList(gson, text)
                                logs.forEach { repo.addPendingPurgeDive(it) }
                            }

                            name.startsWith("photos/") -> {
                                val filename = name.removePrefix("photos/")
                                val baseDir = File(context.filesDir, "photos/$targetUserId")
                                // With filename "../x.jpg", dest resolves to photos/x.jpg. That is
                                // outside photos/<target>/, so the check below fails and the entry
                                // is not written.
                                val dest = File(context.filesDir, "photos/$targetUserId/$filename")
                                // Skip entries that would escape the target directory.
                                if (dest.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                                    dest.parentFile?.mkdirs()
                                    dest.writeBytes(zis.readBytes())
                                }
                            }

                            // Only binary certification files are copied here. A name like
                            // "certifications/a.json" matches no branch and is dropped.
                            name.startsWith("certifications/") && !name.endsWith(".json") -> {
                                val filename = name.removePrefix("certifications/")
                                val baseDir = File(context.filesDir, "certifications/$targetUserId")
                                val dest = File(context.filesDir, "certifications/$targetUserId/$filename")
                                // Skip entries that would escape the target directory.
                                if (dest.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                                    dest.parentFile?.mkdirs()
                                    dest.writeBytes(zis.readBytes())
                                }
                            }

                            name == "profile.json" -> {
                                val text = zis.readUtf8()
                                // Gson returns null for empty input, which is replaced by a
                                // default DiverProfile.
                                val profile = gson.fromJson(text, DiverProfile::class.java)
                                    ?: DiverProfile()
                                DiverProfileStorage(context).save(profile)
                            }

                            name == "risk_factors.json" -> {
                                val text = zis.readUtf8()
                                val settings = gson.fromJson(text, RiskFactorSettings::class.java)
                                    ?: RiskFactorSettings()
                                RiskFactorSettingsStorage(context).save(settings)
                            }

                            // These list files are marked DIRTY before parsing. A malformed list
                            // becomes empty through fromJsonList and is still passed to saveAll.
                            name == "cylinders.json" -> {
                                val text = markDirty(zis.readUtf8())
                                CylinderStorage(context).saveAll(fromJsonList(gson, text))
                            }

                            name == "equipment.json" -> {
                                val text = markDirty(zis.readUtf8())
                                EquipmentStorage(context).saveAll(fromJsonList(gson, text))
                            }

                            name == "buddies.json" -> {
                                val text = markDirty(zis.readUtf8())
                                BuddyStorage(context).saveAll(fromJsonList(gson, text))
                            }

                            name == "dive_centers.json" -> {
                                val text = markDirty(zis.readUtf8())
                                DiveCenterStorage(context).saveAll(fromJsonList(gson, text))
                            }

                            name == "dive_professionals.json" -> {
                                val text = markDirty(zis.readUtf8())
                                DiveProfessionalStorage(context).saveAll(fromJsonList(gson, text))
                            }

                            name == "trips.json" -> {
                                val text = markDirty(zis.readUtf8())
                                TripStorage(context).saveAll(fromJsonList(gson, text))
                            }

                            name == "dive_sites.json" -> {
                                val text = markDirty(zis.readUtf8())
                                SyncedDiveSiteStorage(context).saveAll(fromJsonList(gson, text))
                            }

                            // The entry text is stored unparsed under a fixed key that does not
                            // include the user id.
                            name == "coordinates.json" -> {
                                context.getSharedPreferences("divesync_coords", Context.MODE_PRIVATE)
                                    .edit().putString("recorded_coordinates", zis.readUtf8()).apply()
                            }

                            // Unlike coordinates, hydration records are keyed per user: for target
                            // "u2" the key is "hydration_records_u2".
                            name == "hydration.json" -> {
                                context.getSharedPreferences("divesync_hydration", Context.MODE_PRIVATE)
                                    .edit().putString("hydration_records_$targetUserId", zis.readUtf8()).apply()
                            }

                            // "certifications.json" has no "certifications/" prefix, so it reaches
                            // this branch rather than the file-copy branch.
                            name == "certifications.json" -> {
                                val text = markDirty(
                                    rewritePaths(zis.readUtf8(), sourceUserId, targetUserId, context)
                                )
                                CertificationStorage(context).saveAll(fromJsonList(gson, text))
                            }
                        }
                    }

                    // Closing the entry also skips any bytes a branch did not read, such as a
                    // photo rejected by the path check.
                    zis.closeEntry()
                    entry = zis.nextEntry
                }
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private fun ZipInputStream.readUtf8(): String = readBytes().toString(Charsets.UTF_8)

    /**
     * Example: source "u1", target "u2", filesDir "/data/f". The JSON value
     * "/old/f/photos/u1/a.jpg" becomes "/data/f/photos/u2/a.jpg".
     */
    private fun rewritePaths(text: String, sourceUserId: String, targetUserId: String, context: Context): String {
        if (sourceUserId == targetUserId) return text
        val newBase = context.filesDir.absolutePath
        // [^"\\]+ grabs the directory prefix but stops at a quote or backslash, so a match stays
        // within one JSON string. At least one character must come before "/photos/".
        val photosPattern = Regex("[^\"\\\\]+/photos/${Regex.escape(sourceUserId)}/")
        val certPattern = Regex("[^\"\\\\]+/certifications/${Regex.escape(sourceUserId)}/")
        return text
            .replace(photosPattern, "$newBase/photos/$targetUserId/")
            .replace(certPattern, "$newBase/certifications/$targetUserId/")
    }

    /**
     * This matches with or without whitespace around the colon. Both CLEAN and DELETED
     * become DIRTY.
     */
    private fun markDirty(text: String): String =
        text.replace(Regex("\"syncState\"\\s*:\\s*\"CLEAN\""), "\"syncState\":\"DIRTY\"")
            .replace(Regex("\"syncState\"\\s*:\\s*\"DELETED\""), "\"syncState\":\"DIRTY\"")

    /**
     * createdAt is filled with the current UTC time only when it is blank. Existing timestamps are
     * kept.
     */
    private fun DiveLog.prepareForRestore(): DiveLog = copy(
        createdAt = createdAt.ifBlank { nowUtcIso() },
        syncState = SyncState.CLEAN,
        rejectionCount = 0,
        lastRejectedAt = null
    )

    /**
     * The type must be reified because TypeToken.getParameterized needs T's class at runtime. A
     * null result or any parse exception yields an empty list.
     */
    private inline fun <reified T> fromJsonList(gson: Gson, json: String): List<T> =
        runCatching { gson.fromJson<List<T>>(json, TypeToken.getParameterized(List::class.java, T::class.java).type) ?: emptyList() }
            .getOrDefault(emptyList())
}
