package com.welvavo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmokeTest {
    @Test
    fun appName() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        assertEquals("WelvaVo", ctx.getString(R.string.app_name))
    }
}
