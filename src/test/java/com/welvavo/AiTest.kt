/*
 * Tests AI chat and AI search against a local GeminiStandIn server. setUp starts the server and
 * routes the app's host to it; tearDown closes it and resets the database. readyViewModel walks
 * the key flow first: fetch models with a key, save the key with the first model, and confirm
 * Ready. The server's reply text reports what the request contained, so assertions on it show
 * which dives and how much history were sent.
 */
package com.welvavo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.welvavo.ai.AiScreenAgent
import com.welvavo.stubs.SoftwareAndroidKeyStore
import com.welvavo.stubs.server.GeminiStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** AI chat (J23) and AI search (J24) against the Gemini stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AiTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var gemini: GeminiStandIn

    /**
     * The notes of a and c mention night and b's do not, and only b is at Canyon. The search test
     * relies on these differences.
     */
    private val a = DiveLog(id = "a", diveNumber = 7, datetime = "2025-05-02T10:00:00", deviceName = "Perdix", diveSite = "Blue Hole", maxDepth = 30.0, divetime = 2400, notes = "night dive with turtles")
    private val b = DiveLog(id = "b", diveNumber = 8, datetime = "2025-05-03T10:00:00", deviceName = "Perdix", diveSite = "Canyon", maxDepth = 20.0, divetime = 2400, notes = "reef, turtles and rays")
    private val c = DiveLog(id = "c", diveNumber = 9, datetime = "2025-06-01T10:00:00", deviceName = "Perdix", diveSite = "House Reef", maxDepth = 12.0, divetime = 3000, notes = "night dive, octopus")

    @Before
    fun setUp() {
        SoftwareAndroidKeyStore.install()
        gemini = GeminiStandIn().routeAppHost()
    }

    @After
    fun tearDown() {
        gemini.close()
        resetDb()
    }

    /** Enters a key, picks the first listed model, as the API-key editor does. */
    private fun readyViewModel(): AiViewModel {
        val vm = AiViewModel(ctx)
        vm.fetchAvailableModels("test-key")
        // The listed models come back in server order, and the first one is saved with the key.
        await { vm.modelsFetchState.value is ModelsFetchState.Success }
        val models = (vm.modelsFetchState.value as ModelsFetchState.Success).models
        // Only the models offering generateContent are listed.
        assertEquals(listOf("models/gemini-2.0-flash-lite", "models/gemini-2.0-flash"), models.map { it.name })
        vm.saveApiKeyAndModel("test-key", models[0].name)
        assertEquals(ModelStatus.Ready, vm.modelStatus.value)
        return vm
    }

    @Test
    fun keyListsModelsAndChatSendsTheChosenDivesAndShowsTheStreamedReply() {
        val vm = readyViewModel()
        // All three dives are known, but only a and b are chosen as context.
        vm.setAllDives(listOf(a, b, c))
        vm.setContextDives(listOf(a, b))
        vm.sendMessage("How deep did I go?")
        // Waits until generation ends and the second message has finished streaming.
        await { !vm.isGenerating.value && vm.messages.value.size == 2 && !vm.messages.value[1].isStreaming }
        val (question, reply) = vm.messages.value
        assertEquals(ChatMessage.Role.User to "How deep did I go?", question.role to question.text)
        assertEquals(ChatMessage.Role.Assistant, reply.role)
        // The stand-in tells back the dive summary it received: the two chosen dives, not the third.
        assertTrue(reply.text, reply.text.contains("Dives in context: 2"))
        assertTrue(reply.text, reply.text.contains("Dive#7") && reply.text.contains("Site:Blue Hole"))
        assertTrue(reply.text, reply.text.contains("Dive#8") && reply.text.contains("Site:Canyon"))
        assertFalse(reply.text, reply.text.contains("House Reef"))
        assertTrue(reply.text, reply.text.endsWith("You asked: How deep did I go?"))

        // A second question carries the history: two earlier messages plus the new one.
        vm.sendMessage("And the water?")
        await { !vm.isGenerating.value && vm.messages.value.size == 4 && !vm.messages.value[3].isStreaming }
        // The history counts the first question, the first reply (the one from the model) and the
        // new question.
        assertTrue(vm.messages.value[3].text, vm.messages.value[3].text.startsWith("Received 3 message(s) (1 from the model)"))
    }

    @Test
    fun stopKeepsThePartialReplyDeleteRemovesOneMessageClearEmptiesChatAndContext() {
        val vm = readyViewModel()
        vm.setContextDives(listOf(a))
        // Picks the last agent; clearChat is later expected to return it to AUTO_SELECT.
        vm.setActiveAgent(AiScreenAgent.entries.last())
        vm.sendMessage("Tell me about this dive")
        // Stops once some reply text has arrived, so the reply is cut off mid-stream.
        await { vm.messages.value.size == 2 && vm.messages.value[1].text.isNotEmpty() }
        vm.stopGeneration()
        assertFalse(vm.isGenerating.value)
        // Gives background work time to settle and then runs queued main-thread tasks, so any late
        // chunk would show up before the checks.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        val partial = vm.messages.value[1]
        assertFalse(partial.isStreaming)
        // The partial text is kept and marked finished, without the closing "You asked" line.
        assertTrue(partial.text, partial.text.isNotEmpty() && !partial.text.contains("You asked"))

        // Deleting the question removes only that message and leaves the partial reply.
        vm.deleteMessage(vm.messages.value[0])
        assertEquals(listOf(partial.text), vm.messages.value.map { it.text })

        vm.clearChat()
        assertTrue(vm.messages.value.isEmpty())
        assertTrue(vm.contextDives.value.isEmpty())
        assertFalse(vm.isSpecificContext.value)
        assertEquals(AiScreenAgent.AUTO_SELECT, vm.activeAgent.value)
    }

    @Test
    fun aiSearchShowsTheDivesWhoseIdsComeBack() {
        readyViewModel()
        initWorkManager(ctx)
        // Stores the three dives under the Perdix device, and the view model then lists all three.
        offMain { DiveRepository(ctx).mergeDives("Perdix", listOf(a, b, c)) }
        val myDives = MyDivesViewModel(ctx)
        await { myDives.dives.value.size == 3 }
        myDives.setAiSearchMode(true)
        // Matching ids come back for a and c: the state reports a count of 2, and the list narrows
        // to those dives.
        myDives.runAiSearch("dives whose notes mention night")
        await { myDives.aiSearchState.value is AiSearchState.Done }
        assertEquals(AiSearchState.Done(2), myDives.aiSearchState.value)
        await { myDives.dives.value.size == 2 }
        assertEquals(setOf("a", "c"), myDives.dives.value.map { it.id }.toSet())

        // Each search replaces the previous filter. A query with no match reports 0 and empties
        // the list.
        myDives.runAiSearch("Canyon")
        await { myDives.dives.value.map { it.id } == listOf("b") }
        myDives.runAiSearch("whale shark")
        await { myDives.aiSearchState.value == AiSearchState.Done(0) }
        assertTrue(myDives.dives.value.isEmpty())
    }
}
