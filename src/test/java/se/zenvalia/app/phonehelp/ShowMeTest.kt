/*
 * Tests the "Visa mig" image flow: a photo from the picker or from a camera capture is prepared,
 * sent with the default question, and answered with a marked image. It also checks how
 * ImagePreparer scales images and how TargetGeometry places the marker on an image fitted into a
 * box. The activity comes from the compose rule, and the test answers the picker and camera
 * results itself through Robolectric's shadows.
 */
package se.zenvalia.app.phonehelp

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.content.FileProvider
import androidx.core.content.IntentCompat
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import se.zenvalia.app.MainActivity
import se.zenvalia.app.answerPhotoPicker
import se.zenvalia.app.clearSavedHistory
import se.zenvalia.app.contentUriFor
import se.zenvalia.app.startBackend
import se.zenvalia.app.tap
import se.zenvalia.app.ui.phonehelp.TargetGeometry
import se.zenvalia.app.waitFor
import se.zenvalia.app.waitForText
import se.zenvalia.app.writeJpeg

@RunWith(RobolectricTestRunner::class)
class ShowMeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val backend = startBackend()

    @Before
    fun setUp() {
        clearSavedHistory()
        // FileProvider keeps each authority's folders for the process; every Robolectric test has
        // its own data folder, so an earlier test's must not stay.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * The shared ending: use the chosen image, skip the description and wait for the marked
     * answer, then check that the backend got the default question and a JPEG.
     */
    private fun useAndSkip() {
        rule.waitForText("Din bild")
        rule.tap("Använd bilden")
        rule.waitForText("Berätta om bilden")
        rule.tap("Hoppa över")
        rule.waitFor(hasContentDescription("Bilden du skickade, med en markering: Tryck här"))
        val sent = backend.lastRequest!!
        assertEquals("Vad ska jag göra här?", sent.getString("question"))
        assertEquals("image/jpeg", sent.getJSONObject("image").getString("mimeType"))
    }

    @Test
    fun pickedPhotoIsAnsweredWithItsMarker() {
        // Written into a subfolder of filesDir and offered through contentUriFor, as the picker
        // would return it.
        val photo = writeJpeg(File(rule.activity.filesDir, "valda/skarm.jpg"))
        rule.tap("Visa mig")
        rule.tap("Välj en bild")
        rule.answerPhotoPicker(rule.activity, contentUriFor(photo))
        useAndSkip()
    }

    @Test
    fun cancelledCaptureLeavesNoFileAndATakenPhotoIsAnswered() {
        val cameraDir = File(rule.activity.cacheDir, "camera")
        rule.tap("Visa mig")
        rule.tap("Ta en bild")
        // The camera is started for a result with ACTION_IMAGE_CAPTURE, and here that result is
        // answered as cancelled.
        var started = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        rule.waitForIdle()
        // A cancelled capture must leave no file in cacheDir/camera, and the !! requires the
        // folder itself to exist.
        assertEquals(0, cameraDir.listFiles()!!.size)

        rule.tap("Ta en bild")
        started = shadowOf(rule.activity).nextStartedActivityForResult
        // The second capture gets the output Uri the app put in the intent, and its last path
        // segment is the file name under the camera folder.
        val output = IntentCompat.getParcelableExtra(started.intent, MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The app reads the capture through its FileProvider; Robolectric's ImageDecoder can only
        // read it as a stream, so the resolver serves the file's bytes for that Uri.
        ShadowContentResolver.registerProviderInternal(output.authority, null)
        // A 1200 by 900 JPEG is written where the capture would go and bound to the app's Uri.
        contentUriFor(writeJpeg(File(cameraDir, output.lastPathSegment!!), 1200, 900), output)
        // RESULT_OK comes with no data intent, so the photo is found through the output Uri alone.
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        useAndSkip()
        // The capture is removed once it has been read.
        rule.waitUntil(5_000) { cameraDir.listFiles()!!.isEmpty() }
    }

    @Test
    fun preparedImagesAreScaledDownNeverUpAndKeptSmall() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The default-size JPEG is scaled down to 1600 wide with its proportions kept, and
        // re-encoded as a JPEG no larger than TARGET_BYTES.
        val big = ImagePreparer.prepare(context.contentResolver, contentUriFor(writeJpeg(File(context.filesDir, "stor.jpg"))))
        assertEquals(1600 to 1067, big.image.width to big.image.height)
        assertTrue(big.image.bytes.size <= ImagePreparer.TARGET_BYTES)
        assertEquals("image/jpeg", big.image.mimeType)
        // An 800 by 600 image keeps its size, because images are never scaled up.
        val small = ImagePreparer.prepare(context.contentResolver, contentUriFor(writeJpeg(File(context.filesDir, "liten.jpg"), 800, 600)))
        assertEquals(800 to 600, small.image.width to small.image.height)
    }

    @Test
    fun targetLandsOnTheFittedImage() {
        // An 800 by 400 image in a 400 by 300 box scales by 0.5 to 400 by 200 and is centred,
        // leaving 50 above it.
        val rect = TargetGeometry.fittedImageRect(400f, 300f, 800, 400)
        assertEquals(se.zenvalia.app.ui.phonehelp.FloatRect(0f, 50f, 400f, 200f), rect)
        // Target coordinates run from 0 to 1000 across the image, so (500, 500) is its middle: 0 +
        // 200 across and 50 + 100 down, which gives (200, 150).
        assertEquals(200f to 150f, TargetGeometry.targetPoint(400f, 300f, 800, 400, VisualTarget(500, 500)))
        // A square 400 image fits as 300 by 300 with 50 left over on each side, so x 1000 lands at
        // 50 + 300 = 350 and y 0 lands at the top.
        assertEquals(350f to 0f, TargetGeometry.targetPoint(400f, 300f, 400, 400, VisualTarget(1000, 0)))
    }
}
