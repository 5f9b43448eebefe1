package com.welvavo

/** State of a runtime permission request. */
sealed class PermissionStatus {
    /** Permission has not yet been requested — first-run state. */
    object NotRequested : PermissionStatus()

    /** Permission was denied but can still be re-requested. */
    object Denied : PermissionStatus()

    /** Permission was granted. */
    object Granted : PermissionStatus()

    /** User has checked "Don't ask again" — must redirect to Settings. */
    object PermanentlyDenied : PermissionStatus()
}
