/*
 * Stateless singleton callback that ends the current session through UserSession.logout.
 */
package com.welvavo

internal object LogoutAction : () -> Unit {
    override fun invoke() {
        UserSession.logout()
    }
}
