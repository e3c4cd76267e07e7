/*
 * Drives the history screens through the whole app against the local backend. Answers are produced
 * by asking, then listed, opened, deleted, cleared and marked as favorites, and the stored history
 * is checked directly through FileHelpHistory. Each test starts from an empty saved history and
 * stops the backend afterwards. launchAt opens the activity at a named route, so the rule is an
 * empty compose rule that owns no activity of its own.
 */
package se.zenvalia.app.history

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.zenvalia.app.answerPhotoPicker
import se.zenvalia.app.askByWriting
import se.zenvalia.app.clearSavedHistory
import se.zenvalia.app.contentUriFor
import se.zenvalia.app.launchAt
import se.zenvalia.app.startBackend
import se.zenvalia.app.tap
import se.zenvalia.app.waitFor
import se.zenvalia.app.waitForText
import se.zenvalia.app.writeJpeg

@RunWith(RobolectricTestRunner::class)
class HistoryScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val backend = startBackend()
    /**
     * A getter, so every read asks FileHelpHistory.get for the application context's history
     * rather than holding one fetched at construction time.
     */
    private val history get() = FileHelpHistory.get(ApplicationProvider.getApplicationContext())

    @Before
    fun emptyHistory() = clearSavedHistory()

    @After
    fun stopBackend() = backend.stop()

    /** Taps the last clickable node with [text]: a confirm dialog's button above the screen's own. */
    private fun confirm(text: String) {
        rule.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()
        // Waiting here lets the dialog close and the change show before the caller looks for any
        // text.
        rule.waitForIdle()
    }

    /**
     * Asks each question by writing, waits for its answer title and goes home, then opens the
     * history tab, so each question leaves one saved entry to list.
     */
    private fun answerAndOpenHistory(vararg questions: String) {
        questions.forEach { question ->
            rule.askByWriting(question)
            rule.waitForText("Så gör du: $question")
            rule.tap("Hem")
        }
        rule.tap("Historik")
    }

    @Test
    fun savedAnswersAreListedWithLabelsAndThumbnailAndOpenReadOnly() {
        launchAt("hem").use { scenario ->
            rule.askByWriting("Hur slår jag på wifi?")
            rule.waitForText("Så gör du: Hur slår jag på wifi?")
            rule.tap("Hem")
            rule.tap("Visa mig")
            rule.tap("Välj en bild")
            // The photo picker result is answered on the activity itself, with a content Uri for a
            // JPEG written into its files folder.
            scenario.onActivity { activity ->
                rule.answerPhotoPicker(activity, contentUriFor(writeJpeg(File(activity.filesDir, "bild.jpg"))))
            }
            rule.tap("Använd bilden")
            // Skipping the description sends the image with the question "Vad ska jag göra här?",
            // which is the text the history later lists for this entry.
            rule.tap("Hoppa över")
            rule.waitFor(hasContentDescription("Bilden du skickade, med en markering: Tryck här"))
            rule.tap("Historik")
            rule.waitForText("Vad ska jag göra här?")
            rule.onNodeWithText("Hur slår jag på wifi?").assertExists()
            // Both entries were saved during this run, so exactly two rows carry the "Idag " date
            // prefix.
            assertEquals(2, rule.onAllNodes(hasText("Idag ", substring = true)).fetchSemanticsNodes().size)
            rule.waitFor(hasContentDescription("Bilden du skickade"))
            rule.tap("Hur slår jag på wifi?")
            rule.waitForText("Så gör du: Hur slår jag på wifi?")
            // An entry opened from the history is read-only: it offers deletion but neither of the
            // follow-up buttons.
            rule.onNodeWithText("Radera").assertExists()
            rule.onNodeWithText("Kan jag fråga mer?").assertDoesNotExist()
            rule.onNodeWithText("Jag behöver mer hjälp").assertDoesNotExist()
        }
    }

    @Test
    fun deletingAnEntryAndClearingTheHistory() {
        launchAt("hem").use {
            answerAndOpenHistory("Hur slår jag på wifi?", "Hur höjer jag ljudet?")
            rule.tap("Hur slår jag på wifi?")
            rule.tap("Radera")
            rule.waitForText("Vill du radera den här frågan?")
            // Both the answer screen and the dialog show "Radera", and confirm picks the dialog's
            // button.
            confirm("Radera")
            rule.waitForText("Hur höjer jag ljudet?")
            rule.onNodeWithText("Hur slår jag på wifi?").assertDoesNotExist()
            rule.tap("Rensa historiken")
            rule.waitForText("Vill du rensa historiken?")
            confirm("Rensa")
            rule.waitForText("Inga frågor ännu")
            // The emptied screen must match the stored history, which must now hold no entries.
            assertTrue(history.entries.value!!.isEmpty())
        }
    }

    @Test
    fun aFavoriteIsMarkedListedAndUnmarked() {
        launchAt("hem").use {
            // Marked on the new answer itself; the saved entry carries the mark.
            rule.askByWriting("Hur höjer jag ljudet?")
            rule.waitForText("Så gör du: Hur höjer jag ljudet?")
            rule.tap("Spara svaret bland dina favoriter")
            rule.waitFor(hasContentDescription("Sparad som favorit. Tryck för att ta bort den."))
            // single() also checks that marking the answer did not create a second entry.
            assertEquals(true, history.entries.value!!.single().isFavorite)
        }
        // A second launch, straight to the favorites route, shows that the mark survived in the
        // saved history.
        launchAt("favoriter").use {
            rule.waitForText("Svaren du har sparat")
            rule.tap("Hur höjer jag ljudet?")
            // Tapping the filled mark unmarks the entry, and the stored entry must follow.
            rule.tap("Sparad som favorit. Tryck för att ta bort den.")
            rule.waitFor(hasContentDescription("Spara svaret bland dina favoriter"))
            assertEquals(false, history.entries.value!!.single().isFavorite)
        }
    }
}
