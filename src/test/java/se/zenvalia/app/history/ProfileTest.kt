/*
 * Checks the profile screen. It shows this phone's model and Android version from DeviceInfo,
 * links to the privacy text and back, and its "Radera allt" action empties the saved history after
 * a confirmation dialog and a toast. The history is seeded directly with one entry before launch,
 * so there is something to delete.
 */
package se.zenvalia.app.history

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import se.zenvalia.app.clearSavedHistory
import se.zenvalia.app.device.DeviceInfo
import se.zenvalia.app.launchAt
import se.zenvalia.app.phonehelp.PhoneHelpAnswer
import se.zenvalia.app.tap
import se.zenvalia.app.waitForText

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    // Effects resume on the test's main thread, as on a phone's main thread, where the toast after
    // "Radera allt" is made; the default test dispatcher would resume them on the IO thread.
    @get:Rule
    val rule = createEmptyComposeRule(effectContext = StandardTestDispatcher())
    private val history get() = FileHelpHistory.get(ApplicationProvider.getApplicationContext())

    @Before
    fun emptyHistory() = clearSavedHistory()

    @Test
    fun profileShowsThePhoneAndDeletesAll() {
        // Saved without an image (null), with id "1" and time 1_000; runBlocking is used because
        // save suspends.
        runBlocking { history.save(HelpHistoryEntry("1", 1_000, "Fråga", PhoneHelpAnswer("Svar", listOf("Steg."))), null) }
        launchAt("jag").use {
            rule.waitForText("Modell: ${DeviceInfo.current.phoneName()}")
            rule.onNodeWithText("Android ${DeviceInfo.current.androidVersion}").assertExists()
            rule.onNodeWithText("Version 0.1.9").assertExists()
            rule.tap("Läs om integritet")
            rule.waitForText("Så hanteras dina uppgifter")
            rule.tap("Tillbaka")
            rule.tap("Radera allt")
            rule.waitForText("Vill du radera alla sparade frågor, svar och bilder?")
            // The screen's button and the dialog's button share the label, and the last clickable
            // node is the dialog's.
            rule.onAllNodes(hasText("Radera allt") and hasClickAction()).onLast().performClick()
            // Waiting for the toast text gives the deletion time to finish before the stored
            // entries are checked.
            rule.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Allt är raderat" }
            assertTrue(history.entries.value!!.isEmpty())
        }
    }

}
