package com.welvavo

/**
 * Gestisce lo streaming dei token per il messaggio in arrivo.
 *
 * Aggiorna l'ultimo elemento della lista messaggi concatenando ogni token al
 * [StringBuilder] interno.
 */
internal class SendMessageTokenHandler(
    private val sb: StringBuilder,
    private val model: AiViewModel,
    private val placeholder: ChatMessage
) : Function1<String, Unit> {
    override fun invoke(token: String) {
        sb.append(token)
        val snap = model._messages.value.toMutableList()
        // An empty list is left untouched, but the token stays in the builder for later calls.
        if (snap.isEmpty()) return
        val lastIndex = snap.lastIndex
        // The last entry gets the whole accumulated text, not just this token.
        snap[lastIndex] = placeholder.copy(text = sb.toString())
        model._messages.value = snap
    }
}
