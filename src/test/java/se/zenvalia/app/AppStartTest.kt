package se.zenvalia.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun emptyHistory() = clearSavedHistory()

    @Test
    fun startsOnHomeAndOpensHistoryFromTheBottomBar() {
        rule.onNodeWithText("Visa mig").assertIsDisplayed()
        rule.onNodeWithText("Fråga genom att tala eller skriva.").assertExists()
        rule.onNodeWithText("Hem").assertExists()
        rule.tap("Historik")
        rule.waitForText("Inga frågor ännu")
        rule.onNodeWithText("Dina tidigare frågor").assertExists()
    }
}
