package com.welvavo

/**
 * Risultato di un'operazione di autenticazione.
 */
sealed class AuthResult {
    /** Autenticazione riuscita; contiene i dati dell'utente autenticato. */
    data class Success(val user: User) : AuthResult()
    /** Autenticazione fallita; [message] descrive l'errore da mostrare all'utente. */
    data class Error(val message: String) : AuthResult()
}
