package se.zenvalia.app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows
import kotlinx.coroutines.runBlocking
import se.zenvalia.app.history.FileHelpHistory
import se.zenvalia.stubs.PhoneHelpBackendStub

/** The backend stand-in on the port the build points PHONE_HELP_BASE_URL at. */
fun startBackend(minGapMillis: Long = 0, dailyLimit: Int = 0): PhoneHelpBackendStub =
    PhoneHelpBackendStub.forBaseUrl(BuildConfig.PHONE_HELP_BASE_URL, minGapMillis, dailyLimit).start()

/** The history is one per process, so each test starts from an empty one. */
fun clearSavedHistory() = runBlocking { FileHelpHistory.get(ApplicationProvider.getApplicationContext()).deleteAll() }

fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring = substring))

/** Scrolls to the first clickable node with [text] (or that content description) and taps it. */
fun ComposeTestRule.tap(text: String) {
    val matcher = (hasText(text) or hasContentDescription(text)) and hasClickAction()
    waitUntil(15_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    val node = onAllNodes(matcher).onFirst()
    node.performSemanticsAction(SemanticsActions.OnClick)
    waitForIdle()
}

/** Lets Robolectric's package manager resolve a settings page, as a phone's Settings app would. */
fun registerSettingsActivity(action: String) {
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    val info = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "com.android.settings.Settings" }
    }
    Shadows.shadowOf(context.packageManager).addResolveInfoForIntent(Intent(action), info)
}

/** Hem → Hjälp med mobilen → [entry] (Skriv, or a topic tile) → the question → Få hjälp. */
fun ComposeTestRule.askByWriting(question: String, entry: String = "Skriv") {
    tap("Hjälp med mobilen")
    tap(entry)
    onNode(hasSetTextAction()).performTextInput(question)
    tap("Få hjälp")
}

/** A real JPEG of [width]×[height] px, as a phone's camera or gallery would hand over. */
fun writeJpeg(file: java.io.File, width: Int = 3000, height: Int = 2000): java.io.File = file.apply {
    parentFile?.mkdirs()
    val picture = java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB)
    javax.imageio.ImageIO.write(picture, "jpg", this)
}

/** Answers the photo picker that the app launched with [uri], as the picker app would. */
fun ComposeTestRule.answerPhotoPicker(activity: android.app.Activity, uri: android.net.Uri) {
    waitUntil(10_000) { Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null }
    val started = Shadows.shadowOf(activity).nextStartedActivityForResult
    Shadows.shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, Intent().setData(uri))
    waitForIdle()
}

/**
 * A content Uri whose bytes are [file]'s, served through Robolectric's content resolver, as a
 * gallery app's provider would serve a picked photo. (Robolectric's ImageDecoder reads streams; it
 * has no decoder for file descriptors on this SDK.)
 */
fun contentUriFor(file: java.io.File, uri: android.net.Uri = android.net.Uri.parse("content://media.test/bilder/${file.name}")): android.net.Uri {
    val resolver = ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver
    Shadows.shadowOf(resolver).registerInputStreamSupplier(uri) { java.io.FileInputStream(file) }
    return uri
}

/**
 * MainActivity opened at [route] of its own NavHost, the way Navigation opens an explicit deep
 * link (the root graph, then the destination whose id the route gives).
 */
fun launchAt(route: String): androidx.test.core.app.ActivityScenario<MainActivity> {
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    val destination = "android-app://androidx.navigation/$route".hashCode()
    val intent = Intent(context, MainActivity::class.java)
        .putExtra(androidx.navigation.NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, destination))
    return androidx.test.core.app.ActivityScenario.launch(intent)
}
