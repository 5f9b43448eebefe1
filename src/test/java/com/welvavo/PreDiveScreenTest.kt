package com.welvavo

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreDiveScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun briefTabShowsTheDayAndAddsADive() {
        SoftwareAndroidKeyStore.install()
        val vm = PreDiveViewModel(rule.activity.application)
        rule.activity.runOnUiThread {
            rule.activity.setContent { PreDiveScreen(vm, DiverProfile(weightKg = 75.0, heightCm = 175.0), PaddingValues()) }
        }
        rule.waitUntil(10_000) { vm.activeBriefing.value != null }
        rule.waitForIdle()
        rule.onNodeWithText("Add dive").performScrollTo().performClick()
        rule.waitUntil(10_000) { vm.activeBriefing.value?.dives?.size == 2 }
        rule.waitForIdle()
        val texts = ScreenProbe.texts(rule)
        assertTrue(texts.toString(), texts.any { it.startsWith("Dive 2 ·") } && "Hydration" in texts)
    }
}
