package se.zenvalia.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import android.provider.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneHelpWriteTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val backend = startBackend()

    @Before
    fun setUp() {
        clearSavedHistory()
        registerSettingsActivity(Settings.ACTION_WIFI_SETTINGS)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun writtenQuestionIsAnsweredWithStepsAndASettingsButton() {
        rule.tap("Hjälp med mobilen")
        rule.tap("Skriv")
        rule.onNodeWithText("Få hjälp").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("Hur slår jag på wifi?")
        rule.tap("Få hjälp")
        rule.waitForText("Så gör du: Hur slår jag på wifi?")
        rule.onNodeWithText("Öppna Wi-Fi-inställningar", useUnmergedTree = true).assertExists()
        assertEquals("Hur slår jag på wifi?", backend.lastRequest!!.getString("question"))
    }
}
