package com.welvavo

internal object AllUsersProvider : () -> List<User> {
    /**
     * Reads UserSession.getAllUsers() afresh on every call and caches nothing here.
     */
    override fun invoke(): List<User> =
        UserSession.getAllUsers()
}
