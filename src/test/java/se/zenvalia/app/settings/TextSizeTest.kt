package se.zenvalia.app.settings

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.zenvalia.app.MainActivity
import se.zenvalia.app.tap

@RunWith(RobolectricTestRunner::class)
class TextSizeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun chosenSizeIsMarkedAndSurvivesRecreation() {
        rule.tap("Inställningar")
        rule.tap("Extra stor")
        rule.onNode(hasText("Extra stor") and isSelected()).assertExists()
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        rule.onNode(hasText("Extra stor") and isSelected()).assertExists()
        assertEquals(TextSize.ExtraLarge, TextSizeStore(rule.activity).load())
    }

    @Test
    fun storeFallsBackToNormalAndScaleMultiplies() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals(TextSize.Normal, TextSizeStore(context).load())
        context.getSharedPreferences("installningar", Context.MODE_PRIVATE).edit().putString("textSize", "Huge").commit()
        assertEquals(TextSize.Normal, TextSizeStore(context).load())
        assertEquals(1.5f * 1.3f, TextSize.combinedFontScale(1.5f, TextSize.Large), 0.0001f)
    }
}
