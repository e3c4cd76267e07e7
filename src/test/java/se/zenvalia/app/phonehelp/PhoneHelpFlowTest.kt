/*
 * Runs the written-question flow end to end in MainActivity against the local backend, checking
 * both the screens and the last JSON request the backend received. It covers topic entries and
 * their contextType, the step details and the "it worked" exit, and typed and free-text follow-ups
 * that update one saved case. It also covers the product-name question, the error and daily-limit
 * screens, and out-of-scope answers that are never saved. Each test begins with an empty saved
 * history.
 */
package se.zenvalia.app.phonehelp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import se.zenvalia.app.MainActivity
import se.zenvalia.app.askByWriting
import se.zenvalia.app.clearSavedHistory
import se.zenvalia.app.history.FileHelpHistory
import se.zenvalia.app.startBackend
import se.zenvalia.app.tap
import se.zenvalia.app.ui.phonehelp.CONTINUE_FIELD_TAG
import se.zenvalia.app.waitForText
import se.zenvalia.stubs.PhoneHelpBackendStub

@RunWith(RobolectricTestRunner::class)
class PhoneHelpFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A var because errorAndLimitScreensLeadOn swaps in a backend with a daily limit; stopBackend
     * then stops whichever one is current.
     */
    private var backend: PhoneHelpBackendStub = startBackend()

    @Before
    fun emptyHistory() = clearSavedHistory()

    @After
    fun stopBackend() = backend.stop()

    /**
     * Reads the saved history for the application context; the !! requires the entries to have
     * been loaded.
     */
    private fun savedEntries() = FileHelpHistory.get(ApplicationProvider.getApplicationContext()).entries.value!!

    @Test
    fun topicQuestionIsAnsweredAndWorkedGoesHome() {
        rule.askByWriting("Min telefon laddar inte", entry = "Telefon")
        rule.waitForText("Så gör du: Min telefon laddar inte")
        // Choosing the "Telefon" entry sends the contextType "phone".
        assertEquals("phone", backend.lastRequest!!.getString("contextType"))
        rule.onNodeWithContentDescription("Steg 1").assertExists()
        rule.onNodeWithContentDescription("Steg 3").assertExists()
        rule.onNodeWithText("Källa: tillverkarens information").assertExists()
        // Opening the how-to for step 1 shows its first line, and "Dölj" must remove it again,
        // which the waitUntil checks by finding no such node.
        rule.tap("Visa hur du gör steg 1")
        rule.waitForText("Svep nedåt från skärmens överkant.")
        rule.tap("Dölj")
        rule.waitUntil(5_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Svep nedåt från skärmens överkant.")).fetchSemanticsNodes().isEmpty() }
        rule.tap("Det fungerade")
        // The toast is checked right after the tap, and then the app must be back on the home
        // screen with exactly this one question saved.
        assertEquals("Vad bra att det fungerade!", ShadowToast.getTextOfLatestToast())
        rule.waitForText("Fråga genom att tala eller skriva.")
        assertEquals(listOf("Min telefon laddar inte"), savedEntries().map { it.question })
    }

    @Test
    fun followUpsSendTheirTypeAndUpdateTheSameCase() {
        rule.askByWriting("Min telefon laddar inte", entry = "Telefon")
        rule.tap("Jag behöver mer hjälp")
        rule.tap("Det fungerar inte")
        // The answer title shown here carries the follow-up type the backend received, so this
        // text proves that not_working arrived.
        rule.waitForText("Nytt försök (not_working)")
        val sent = backend.lastRequest!!
        assertEquals("not_working", sent.getString("followUpType"))
        assertEquals("Det fungerar inte", sent.getString("followUp"))
        // The follow-up carries the earlier answer as previousAnswer, so the backend sees the case
        // it continues.
        assertEquals("Så gör du: Min telefon laddar inte", sent.getJSONObject("previousAnswer").getString("title"))
        // A free-text follow-up from the answer's own field.
        rule.onNodeWithTag(CONTINUE_FIELD_TAG).performTextInput("Den blir varm")
        rule.tap("Skicka")
        // The backend is polled because the send goes out asynchronously; after that, the type
        // must be free_text.
        rule.waitUntil(15_000) { backend.lastRequest!!.optString("followUp") == "Den blir varm" }
        assertEquals("free_text", backend.lastRequest!!.getString("followUpType"))
        // Only one saved entry may exist, and it must now hold the free-text follow-up: the same
        // case was updated, not a second one added.
        rule.waitUntil(5_000) { savedEntries().singleOrNull()?.followUp == "Den blir varm" }
    }

    @Test
    fun productNameIsAskedForAndSentAsAFollowUp() {
        rule.askByWriting("Hur byter jag kanal?", entry = "TV")
        rule.tap("Skriv namnet på apparaten")
        rule.waitForText("Vad heter apparaten?")
        rule.onNode(hasSetTextAction()).performTextInput("Samsung UE55")
        rule.tap("Få hjälp")
        // The typed product name is sent as the follow-up text, with the contextType "tv" that
        // comes from the TV entry.
        rule.waitForText("Öppna Inställningar på tv:n Samsung UE55.")
        assertEquals("Samsung UE55", backend.lastRequest!!.getString("followUp"))
        assertEquals("tv", backend.lastRequest!!.getString("contextType"))
    }

    @Test
    fun errorAndLimitScreensLeadOn() {
        // With the backend stopped, the first question fails and the error screen appears.
        backend.stop()
        rule.askByWriting("Hur slår jag på bluetooth?")
        rule.waitForText("Något gick fel")
        // The new backend allows one question a day. The retry uses it up, so the next new
        // question reaches the limit screen.
        backend = startBackend(dailyLimit = 1)
        rule.tap("Försök igen")
        rule.waitForText("Så gör du: Hur slår jag på bluetooth?")
        // Going back from the answer leads to the question screen, where the earlier text is
        // replaced rather than appended.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.tap("Skriv")
        rule.onNode(hasSetTextAction()).performTextReplacement("Hur gör jag texten större?")
        rule.tap("Få hjälp")
        rule.waitForText("Dagens frågor är slut")
        rule.tap("Till Hem")
        rule.waitForText("Fråga genom att tala eller skriva.")
    }

    @Test
    fun outOfScopeAnswerLeadsToANewQuestion() {
        rule.askByWriting("Vad blir det för väder?")
        rule.waitForText("Det kan jag inte svara på")
        rule.tap("Fråga om teknik")
        rule.waitForText("Vad behöver du hjälp med?")
        // An out-of-scope answer leaves the history empty.
        assertEquals(emptyList<Any>(), savedEntries())
    }
}
