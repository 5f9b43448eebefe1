/*
 * Declares the Retrofit endpoints the sync client calls: auth, profile deletion, sync handshake,
 * push and pull, photo and certification file transfer, dive sites, dive restore and certification
 * records. Every call is a suspend function returning a Response wrapper, so an HTTP error status
 * reaches the caller as a value rather than as an exception. Callers such as SyncEngine check
 * isSuccessful, the status code and the body themselves. Network failures still surface as
 * IOException.
 */
package com.welvavo

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Default arguments such as schemaVersion 1 or a page size of 8 are filled in by Kotlin at the
 * call site. A null optional query value is left out of the URL.
 */
interface SyncApiService {

    // ── Auth ──────────────────────────────────────────────────────────────────

    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @POST("api/auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<RegisterResponse>

    @POST("api/auth/refresh")
    suspend fun refresh(@Body request: RefreshRequest): Response<RefreshResponse>

    /**
     * Only the status matters for calls typed Response<Unit>. The success body is not used.
     */
    @POST("api/auth/logout")
    suspend fun logout(@Body request: LogoutRequest): Response<Unit>

    @GET("api/auth/me")
    suspend fun me(): Response<MeResponse>

    @POST("api/auth/resend-verification")
    suspend fun resendVerification(@Body request: ResendVerificationRequest): Response<Unit>

    @POST("api/auth/change-password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): Response<Unit>

    // ── Profile ───────────────────────────────────────────────────────────────

    @DELETE("api/profile/me")
    suspend fun deleteAccount(): Response<Unit>

    // ── Sync ──────────────────────────────────────────────────────────────────

    @GET("api/sync/handshake")
    suspend fun handshake(
        @Query("schemaVersion") schemaVersion: Int = 1
    ): Response<SyncHandshakeResponse>

    /**
     * Takes a prebuilt RequestBody rather than a typed object. SyncEngine serializes its
     * PushRequest itself through SyncPushJson before calling this.
     */
    @POST("api/sync/push")
    suspend fun push(@Body request: RequestBody): Response<PushResponse>

    /**
     * since is the last stored sync version, and SyncEngine passes 0 to fetch everything again.
     * With entities left null, no entity filter is sent.
     */
    @GET("api/sync/pull")
    suspend fun pull(
        @Query("since") since: Long,
        @Query("schemaVersion") schemaVersion: Int = 1,
        @Query("entities") entities: String? = null
    ): Response<PullResponse>

    // ── File transfer ─────────────────────────────────────────────────────────

    @Multipart
    @POST("api/photos/upload")
    suspend fun uploadPhoto(
        @Query("diveId") diveId: String,
        @Query("photoId") photoId: String? = null,
        @Part file: MultipartBody.Part
    ): Response<DivePhotoDto>

    /**
     * Returns the raw ResponseBody, so the file bytes are not run through a JSON converter.
     */
    @GET("api/photos/{id}/download")
    suspend fun downloadPhoto(@Path("id") photoId: String): Response<ResponseBody>

    @DELETE("api/photos/{id}")
    suspend fun deletePhoto(@Path("id") photoId: String): Response<Unit>

    // ── Dive sites ────────────────────────────────────────────────────────────

    @GET("api/divesites")
    suspend fun listDiveSites(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 8,
        @Query("lat") lat: Double? = null,
        @Query("lng") lng: Double? = null,
        @Query("radiusKm") radiusKm: Int? = null,
        @Query("search") search: String? = null
    ): Response<PaginatedResponse<DiveSiteSuggestionDto>>

    /**
     * SyncEngine calls this for each site flagged pendingShare and looks only at isSuccessful. It
     * ignores the returned body.
     */
    @POST("api/user-divesites/{id}/share")
    suspend fun shareUserDiveSite(@Path("id") id: String): Response<ShareUserDiveSiteResponse>

    // ── Dives ─────────────────────────────────────────────────────────────────

    @POST("api/dives/{id}/restore")
    suspend fun restoreDive(@Path("id") id: String): Response<DiveLogDto>

    // ── Certifications ────────────────────────────────────────────────────────

    @GET("api/certifications")
    suspend fun listCertifications(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50,
        @Query("documentType") documentType: String? = null
    ): Response<PaginatedResponse<CertificationDto>>

    /**
     * The id goes in the path. The same shape of CertificationDto is used for reading, creating
     * and updating.
     */
    @GET("api/certifications/{id}")
    suspend fun getCertification(@Path("id") id: String): Response<CertificationDto>

    @POST("api/certifications")
    suspend fun createCertification(@Body request: CertificationDto): Response<CertificationDto>

    /**
     * The certification id travels in the path while the full DTO travels as the JSON body.
     */
    @PUT("api/certifications/{id}")
    suspend fun updateCertification(
        @Path("id") id: String,
        @Body request: CertificationDto
    ): Response<CertificationDto>

    @DELETE("api/certifications/{id}")
    suspend fun deleteCertification(@Path("id") id: String): Response<Unit>

    /**
     * The ids travel as query parameters and the file is the single multipart part. A null fileId
     * is omitted from the query.
     */
    @Multipart
    @POST("api/certifications/files/upload")
    suspend fun uploadCertificationFile(
        @Query("certificationId") certificationId: String,
        @Query("fileId") fileId: String? = null,
        @Part file: MultipartBody.Part
    ): Response<CertificationFileDto>

    /**
     * Like downloadPhoto, this hands back the unparsed file body for the caller to read.
     */
    @GET("api/certifications/files/{id}/download")
    suspend fun downloadCertificationFile(@Path("id") fileId: String): Response<ResponseBody>

    @DELETE("api/certifications/files/{id}")
    suspend fun deleteCertificationFile(@Path("id") fileId: String): Response<Unit>
}
