package se.zenvalia.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.zenvalia.stubs.PhoneHelpBackendStub

/**
 * The start: MainActivity launched under Robolectric (the app's host here), with the help
 * backend's stand-in listening at PHONE_HELP_BASE_URL, printing what the first screen shows.
 * Its name matches no surefire pattern, so `mvn test` leaves it out; the README says how to run it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val backend = PhoneHelpBackendStub.forBaseUrl(BuildConfig.PHONE_HELP_BASE_URL).start()
        try {
            rule.waitForIdle()
            println("=== MainActivity is up (help backend stand-in at ${BuildConfig.PHONE_HELP_BASE_URL}); UI tree:")
            println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        } finally {
            backend.stop()
        }
    }
}
