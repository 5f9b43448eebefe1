package com.welvavo

import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/** Registers the keystore stand-in before any test (or the start harness) starts the app. */
class KeyStoreStandInListener : RunListener() {
    override fun testRunStarted(description: Description?) = SoftwareAndroidKeyStore.install()
}
