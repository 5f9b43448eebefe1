/*
 * Runs sign-in and registration for the login screen, choosing a cloud path when SyncPreferences
 * holds a non-blank base URL and a local path otherwise. Login and registration paths report their
 * outcome by writing a LoginUiState into one MutableStateFlow that the UI observes. Network calls
 * run on Dispatchers.IO, and any exception is caught and turned into null or false, so failures
 * surface as states or toasts. A successful cloud login stores tokens through AuthTokenStorage,
 * schedules periodic sync and starts one immediately, then opens the session. clearError and
 * dismissVerification change the state only when the current value is of the kind they handle.
 */
package com.welvavo

import android.app.Application
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Extends AndroidViewModel so getApplication supplies the context for toasts and SyncWorker
 * scheduling.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val repo = UserRepository(application)
    private val tokenStorage = AuthTokenStorage(application)

    /**
     * Starts at Idle. submit and createCloudAccountFromOffer set Loading first, and the flows they
     * start finish by writing a state such as Idle, Error, VerificationSent or EmailNotVerified.
     */
    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun submit(email: String, password: String, displayName: String?, isRegisterMode: Boolean) {
        viewModelScope.launch {
            _uiState.value = LoginUiState.Loading
            val prefs = SyncPreferences.instance
            // takeIf turns a blank base URL into null, so an empty or whitespace-only setting
            // counts as no server and the local flow runs.
            val baseUrl = prefs?.baseUrl?.takeIf { it.isNotBlank() }
            when {
                // A non-null baseUrl already implies a non-null prefs, but the explicit check lets
                // prefs be passed to getService as non-null.
                baseUrl != null && prefs != null -> {
                    val service = ApiClient.getService(baseUrl, tokenStorage, prefs) { }
                    // displayName is passed to both flows, but localFlow only uses it on its
                    // register branch.
                    if (isRegisterMode) combinedRegisterFlow(email, password, displayName, service) else remoteLoginFlow(email, password, displayName, service)
                }
                else -> localFlow(email, password, displayName, isRegisterMode, offerCloud = false)
            }
        }
    }

    /** Completes sign-in for the given user and returns to idle. */
    fun confirmLogin(user: User) {
        UserSession.onLogin(user)
        _uiState.value = LoginUiState.Idle
    }

    /** Tries to create a cloud account for the offered local account, then completes sign-in either way. */
    fun createCloudAccountFromOffer(state: LoginUiState.OfferCloudAccount) {
        viewModelScope.launch {
            _uiState.value = LoginUiState.Loading
            val prefs = SyncPreferences.instance
            // Without a usable base URL no cloud account can be made, so the user is signed in to
            // the local account at once.
            val baseUrl = prefs?.baseUrl?.takeIf { it.isNotBlank() } ?: run {
                confirmLogin(state.user)
                return@launch
            }
            // Reaching this line means prefs?.baseUrl was non-null, which requires prefs to be
            // non-null, so the !! does not throw.
            val service = ApiClient.getService(baseUrl, tokenStorage, prefs!!) { }
            // Uses the part of the email before '@' when the local user has no usable display
            // name; for 'name@host' this gives 'name'. An email with no '@' is used whole.
            val name = state.user.displayName?.takeIf { it.isNotBlank() } ?: state.email.substringBefore("@")
            val registerResp = withContext(Dispatchers.IO) {
                try {
                    service.register(RegisterRequest(email = state.email, password = state.password, displayName = name))
                } catch (e: Exception) {
                    Log.e(TAG, "Cloud register error from offer", e)
                    null
                }
            }
            // A thrown exception (null) and a non-2xx response are both treated as failure.
            if (registerResp?.isSuccessful == true) {
                // The register response body is not read; tokens come from a separate login inside
                // storeTokensAfterRegister.
                storeTokensAfterRegister(state.user.id, state.email, state.password, service)
            } else {
                Log.w(TAG, "Cloud register failed (${registerResp?.code()}), entering app without cloud")
            }
            // Sign-in completes whether or not the cloud account was created, so a cloud failure
            // never keeps the user out.
            confirmLogin(state.user)
        }
    }

    /**
     * Only an Error is cleared; Loading and every other state are left as they are, so a running
     * flow is not overwritten.
     */
    fun clearError() {
        if (_uiState.value is LoginUiState.Error) _uiState.value = LoginUiState.Idle
    }

    /**
     * Replaces whatever state is current with an Error carrying the given message.
     */
    fun setError(message: String) {
        _uiState.value = LoginUiState.Error(message)
    }

    /** Returns to idle from the verification-sent or email-not-verified state. */
    fun dismissVerification() {
        val current = _uiState.value
        if (current is LoginUiState.VerificationSent || current is LoginUiState.EmailNotVerified) {
            _uiState.value = LoginUiState.Idle
        }
    }

    /** URL of the web page for resetting a password. */
    fun forgotPasswordUrl(): String = "https://app.divelog.example/forgot-password"

    fun resendVerification(email: String) {
        viewModelScope.launch {
            // Returns without any toast when prefs or a non-blank base URL is missing.
            val prefs = SyncPreferences.instance ?: return@launch
            val baseUrl = prefs.baseUrl?.takeIf { it.isNotBlank() } ?: return@launch
            val service = ApiClient.getService(baseUrl, tokenStorage, prefs) { }
            val sent = withContext(Dispatchers.IO) {
                try {
                    // The email is trimmed and lowercased, matching what login and register send.
                    service.resendVerification(ResendVerificationRequest(email = email.trim().lowercase())).isSuccessful
                } catch (e: Exception) {
                    Log.w(TAG, "resendVerification failed", e)
                    false
                }
            }
            // The sent toast shows only when the server accepted the request. Otherwise the user is
            // told it could not be sent.
            if (sent) showLongToast("Verification email sent to $email")
            else showLongToast("Could not send verification email. Please try again.")
        }
    }

    private suspend fun remoteLoginFlow(email: String, password: String, service: SyncApiService) {
        remoteLoginFlow(email, password, null, service)
    }

    private suspend fun remoteLoginFlow(email: String, password: String, displayName: String?, service: SyncApiService) {
        // Any exception, such as no network, becomes null, which the when below reads as cloud
        // unavailable rather than as a rejected login.
        val loginResponse = withContext(Dispatchers.IO) {
            try {
                service.login(LoginRequest(email = email.trim().lowercase(), password = password))
            } catch (e: Exception) {
                Log.e(TAG, "Remote login error", e)
                null
            }
        }
        when {
            loginResponse == null -> {
                // Falls back to UserSession.login against the local account; on success the toast
                // says the session is local-only and the state returns to Idle.
                localFlow(email, password, displayName, isRegisterMode = false, offerCloud = false, successToastMessage = "Cloud is unavailable. Signed in locally for this session.")
                return
            }
            !loginResponse.isSuccessful -> {
                if (loginResponse.code() == 401) {
                    _uiState.value = LoginUiState.Error("Wrong email or password.")
                    return
                }
                if (loginResponse.code() == 403) {
                    // string() reads the response stream, so it runs on IO; a read failure yields
                    // null instead of throwing.
                    val errBody = withContext(Dispatchers.IO) {
                        try {
                            loginResponse.errorBody()?.string()
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val code = parseBackendErrorCode(errBody)
                    // Only the EMAIL_NOT_VERIFIED code switches to the verification prompt,
                    // carrying the normalized email; any other 403 shows a generic error.
                    if (code == "EMAIL_NOT_VERIFIED") {
                        _uiState.value = LoginUiState.EmailNotVerified(email = email.trim().lowercase())
                    } else {
                        _uiState.value = LoginUiState.Error("Sign in failed (403). Please try again.")
                    }
                    return
                }
                // Other statuses put their code in the message, e.g. a 500 gives 'Sign in failed
                // (500). Please try again.'
                _uiState.value = LoginUiState.Error("Sign in failed (${loginResponse.code()}). Please try again.")
                return
            }
            else -> {
                val body = loginResponse.body()!!
                val syncUser = body.user
                val localResult = withContext(Dispatchers.IO) {
                    // The local user comes from repo.findOrCreate with the server's email, display
                    // name and verified flag plus the typed password.
                    repo.findOrCreate(syncUser.email, password, syncUser.displayName, syncUser.emailVerified)
                }
                when (localResult) {
                    is AuthResult.Success -> {
                        // Order: tokens are stored under the local user id, periodic sync is
                        // scheduled and an immediate run started, then the session opens and the
                        // state returns to Idle.
                        tokenStorage.store(localResult.user.id, body.accessToken, body.refreshToken, syncUser.email)
                        val app = getApplication<Application>()
                        SyncWorker.schedulePeriodicSync(app)
                        SyncWorker.runNow(app)
                        UserSession.onLogin(localResult.user)
                        _uiState.value = LoginUiState.Idle
                    }
                    is AuthResult.Error -> _uiState.value = LoginUiState.Error(localResult.message)
                }
            }
        }
    }

    private suspend fun localFlow(
        email: String,
        password: String,
        displayName: String?,
        isRegisterMode: Boolean,
        offerCloud: Boolean,
        successToastMessage: String? = null
    ) {
        val result = withContext(Dispatchers.IO) {
            if (isRegisterMode) {
                // A toast with no cloud offer is the fallback case from combinedRegisterFlow,
                // which registers through repo; every other register goes through
                // UserSession.register.
                if (successToastMessage != null && !offerCloud) repo.register(email, password, displayName)
                else UserSession.register(email, password, displayName)
            } else {
                // Login uses repo.login only when a cloud offer will follow; otherwise it uses
                // UserSession.login.
                if (offerCloud) repo.login(email, password)
                else UserSession.login(email, password)
            }
        }
        when (result) {
            is AuthResult.Success -> {
                if (offerCloud) {
                    // The password is kept in the state so createCloudAccountFromOffer can
                    // register and log in with it later.
                    _uiState.value = LoginUiState.OfferCloudAccount(result.user, email = email.trim().lowercase(), password = password)
                } else {
                    successToastMessage?.let { showLongToast(it) }
                    // Only a register that came with a toast opens the session here through
                    // UserSession.onLogin; the other successful paths just set Idle.
                    if (isRegisterMode && successToastMessage != null) {
                        UserSession.onLogin(result.user)
                        _uiState.value = LoginUiState.Idle
                    } else {
                        _uiState.value = LoginUiState.Idle
                    }
                }
            }
            is AuthResult.Error -> _uiState.value = LoginUiState.Error(result.message)
        }
    }

    /** Registers in the cloud first; on success registers locally and shows "verification sent", otherwise falls back to a local-only account. */
    private suspend fun combinedRegisterFlow(
        email: String,
        password: String,
        displayName: String?,
        service: SyncApiService
    ) {
        // A name of only spaces is rejected before any network call. The server gets the trimmed
        // name, while the local registrations below receive displayName as typed.
        val name = displayName?.trim()?.takeIf { it.isNotBlank() }
        if (name == null) {
            _uiState.value = LoginUiState.Error("Display name is required.")
            return
        }
        val remote = withContext(Dispatchers.IO) {
            try {
                service.register(RegisterRequest(email = email.trim().lowercase(), password = password, displayName = name))
            } catch (e: Exception) {
                Log.e(TAG, "Cloud register error", e)
                null
            }
        }
        when {
            // Both a thrown exception and an error status fall back to a local-only account with
            // an explanatory toast.
            remote == null || !remote.isSuccessful -> {
                Log.w(TAG, "Cloud register failed (${remote?.code()}), local only")
                localFlow(email, password, displayName, isRegisterMode = true, offerCloud = false, successToastMessage = "Cloud account could not be created. Account created locally on this device.")
                return
            }
            else -> {
                withContext(Dispatchers.IO) {
                    // The local account is created only after the cloud one succeeds; the screen
                    // then shows VerificationSent instead of signing the user in.
                    repo.register(email, password, displayName)
                }
                _uiState.value = LoginUiState.VerificationSent(email = email.trim().lowercase())
            }
        }
    }

    /**
     * Logs in right after registering to get tokens. A thrown or non-2xx result is ignored,
     * leaving no tokens stored and no sync scheduled.
     */
    private suspend fun storeTokensAfterRegister(localUserId: String, email: String, password: String, service: SyncApiService) {
        val loginRes = withContext(Dispatchers.IO) {
            try {
                service.login(LoginRequest(email = email.trim().lowercase(), password = password))
            } catch (_: Exception) { null }
        }
        if (loginRes != null && loginRes.isSuccessful) {
            val body = loginRes.body()!!
            // Tokens are stored under the local user id with the email the server returned.
            tokenStorage.store(localUserId, body.accessToken, body.refreshToken, body.user.email)
            val app = getApplication<Application>()
            SyncWorker.schedulePeriodicSync(app)
            SyncWorker.runNow(app)
        }
    }

    /**
     * Toasts must be shown on the main thread, so this switches to Dispatchers.Main whichever
     * dispatcher the caller is on.
     */
    private suspend fun showLongToast(message: String) {
        withContext(Dispatchers.Main) {
            Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val TAG = "LoginViewModel"
    }
}
