/*
 * Tests the step-by-step guide and an answer's system-settings and camera actions. The UI tests
 * ask a wifi question against the local backend and walk the guide, recreating the activity in the
 * middle. The other tests check GuideAction, StepGuideState and SettingsLauncher directly. setUp
 * clears the history and registers an activity for the wifi settings action before each test.
 */
package se.zenvalia.app.phonehelp

import android.provider.MediaStore
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.zenvalia.app.MainActivity
import se.zenvalia.app.askByWriting
import se.zenvalia.app.clearSavedHistory
import se.zenvalia.app.registerSettingsActivity
import se.zenvalia.app.startBackend
import se.zenvalia.app.system.SettingsOpener
import se.zenvalia.app.tap
import se.zenvalia.app.ui.phonehelp.SettingsLauncher
import se.zenvalia.app.waitForText

@RunWith(RobolectricTestRunner::class)
class StepGuideAndSettingsTest {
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
    fun guideIsWalkedToItsEndAndBackToTheAnswer() {
        rule.askByWriting("Hur slår jag på wifi?")
        rule.tap("Visa steg för steg")
        // The guide has three steps, and the first is split into two parts.
        rule.waitForText("Steg 1 av 3")
        rule.onNodeWithText("Del 1 av 2").assertExists()
        rule.tap("Klar, nästa")
        // Recreating the activity mid-guide must keep the position, so the second part of step 1
        // must show afterwards.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Del 2 av 2")
        rule.onNodeWithText("Tryck på kugghjulet.").assertExists()
        // Three more taps move through the remaining parts to the last step.
        repeat(3) { rule.tap("Klar, nästa") }
        rule.waitForText("Steg 3 av 3")
        rule.tap("Klar")
        rule.waitForText("Bra jobbat!")
        rule.tap("Tillbaka till svaret")
        rule.waitForText("Så gör du: Hur slår jag på wifi?")
        rule.tap("Visa steg för steg")
        // Saying it does not look like that leads to the photo suggestion, and system back returns
        // to the answer.
        rule.tap("Det ser inte ut så")
        rule.waitForText("Ta en bild av skärmen så hjälper jag dig hitta rätt.")
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("Så gör du: Hur slår jag på wifi?")
    }

    @Test
    fun settingsButtonStartsThePageAndTheCameraActionTheCamera() {
        rule.askByWriting("Hur slår jag på wifi?")
        rule.tap("Öppna Wi-Fi-inställningar")
        // The settings button starts the wifi settings action directly, not for a result.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(rule.activity).nextStartedActivity.action)
        rule.tap("Visa hur du gör steg 1 själv")
        rule.tap("Ta en bild av skärmen")
        // The camera is started asynchronously, so the test waits until an activity started for a
        // result is there.
        rule.waitUntil(10_000) { shadowOf(rule.activity).peekNextStartedActivityForResult() != null }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(rule.activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun guideStateAndActionsFollowTheirRules() {
        val answer = PhoneHelpAnswer(
            "t", listOf("Ett", "Två"),
            howTo = listOf(listOf("a", "b"), emptyList()),
            systemActions = listOf(SystemAction.Sound, null),
            howToActions = listOf(listOf(null, CameraAction("Ta en bild"))),
        )
        // Each how-to line becomes its own action with its step as the goal, and a step without
        // how-to is its own action with no goal.
        val actions = GuideAction.from(answer)
        assertEquals(listOf("a", "b", "Två"), actions.map { it.text })
        assertEquals(listOf("Ett", "Ett", null), actions.map { it.goal })
        // The step's system action is copied to each of its actions.
        assertEquals(listOf(SystemAction.Sound, SystemAction.Sound, null), actions.map { it.systemAction })
        // The camera action at row 0, index 1 belongs to the second action, "b".
        assertEquals(CameraAction("Ta en bild"), actions[1].cameraAction)
        // Guiding needs a solution outcome, and a single step without how-to is not enough.
        assertTrue(StepGuideState.canGuide(answer))
        assertFalse(StepGuideState.canGuide(answer.copy(outcome = AnswerOutcome.NoSolution)))
        assertFalse(StepGuideState.canGuide(PhoneHelpAnswer("t", listOf("Ett"))))

        // done clears the notLikeThis mark and moves from action 0 to action 1, with 3 actions in
        // all.
        val stuck = StepGuideState().notLikeThis()
        assertEquals(StepGuideState(actionIndex = 1), stuck.done(3))
        // done on the last action (index 2 of 3) stays there and sets finished.
        assertEquals(StepGuideState(actionIndex = 2, finished = true), StepGuideState(actionIndex = 2).done(3))
        // toList and fromList round-trip the state, and an empty list gives the initial state.
        assertEquals(stuck, StepGuideState.fromList(stuck.toList()))
        assertEquals(StepGuideState(), StepGuideState.fromList(emptyList()))
    }

    @Test
    fun settingsLauncherAsksOnceAndDropsAFailedAction() {
        var asked = 0
        var failures = 0
        val opener = object : SettingsOpener {
            // Counts every real check, to show that the launcher caches the answer.
            override fun canOpen(action: SystemAction): Boolean = true.also { asked++ }
            // Opening Bluetooth fails, and every other action opens.
            override fun open(action: SystemAction): Boolean = action != SystemAction.Bluetooth
        }
        val launcher = SettingsLauncher(opener) { failures++ }
        assertTrue(launcher.canOpen(SystemAction.Bluetooth))
        assertTrue(launcher.canOpen(SystemAction.Bluetooth))
        // Two canOpen calls for Bluetooth asked the opener only once.
        assertEquals(1, asked)
        assertFalse(launcher.canOpen(null))
        launcher.open(SystemAction.Wifi)
        launcher.open(SystemAction.Bluetooth)
        assertEquals(1, failures)
        // After a failed open the action counts as not openable and the failure callback ran once,
        // while Wifi, which opened, stays available.
        assertFalse(launcher.canOpen(SystemAction.Bluetooth))
        assertTrue(launcher.canOpen(SystemAction.Wifi))
        // Only the wifi settings activity was registered in setUp, and the Android opener reports
        // Display as not openable.
        assertFalse(se.zenvalia.app.system.AndroidSettingsOpener(rule.activity).canOpen(SystemAction.Display))
    }
}
