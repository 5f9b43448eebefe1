/*
 * File-private singleton user callback that ignores its argument and does nothing.
 */
package com.welvavo

private object NoOpUserHandler : (User) -> Unit {
    override fun invoke(user: User) = Unit
}
