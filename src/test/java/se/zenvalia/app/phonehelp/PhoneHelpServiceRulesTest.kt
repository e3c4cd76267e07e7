/*
 * Tests the rules of the phone-help data layer without any UI. It checks how
 * RemotePhoneHelpService turns failed HTTP replies into PhoneHelpException limits, how
 * PhoneHelpJson parses answers and writes requests, and how PhoneHelpAnswer.sanitized cleans an
 * answer. Failures come from a real HttpServer on the loopback address, so the service's own HTTP
 * and error handling runs unchanged.
 */
package se.zenvalia.app.phonehelp

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.zenvalia.app.device.DeviceInfo

@RunWith(RobolectricTestRunner::class)
class PhoneHelpServiceRulesTest {
    /**
     * One shared request for this phone, built with a fixed DeviceInfo and no topic, so its
     * contextType is "other".
     */
    private val request = PhoneHelpRequest.forThisPhone("Hur ringer jag?", device = DeviceInfo("Acme", "A1", "14", 34))

    /** The exception RemotePhoneHelpService throws for a reply with [status] and [body]. */
    private fun failureFor(status: Int, body: String): PhoneHelpException {
        // Port 0 lets the system pick a free port, which is read back from server.address; a
        // backlog of 0 means the default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/api/phone-help") { exchange ->
            val bytes = body.toByteArray()
            // The body length is given up front, so the reply is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            // The service gets the server's base URL, and /api/phone-help under it is the only
            // path served.
            val service = RemotePhoneHelpService("http://127.0.0.1:${server.address.port}/")
            return assertThrows(PhoneHelpException::class.java) { runBlocking { service.getHelp(request) } }
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port open.
            server.stop(0)
        }
    }

    @Test
    fun remoteServiceTellsLimitsFromOtherFailures() {
        // Only a 429 reply is read as a limit: the daily_limit_reached body on a 500 gives no
        // limit, and a 429 whose body is not JSON gives none either.
        assertNull(failureFor(500, """{"error":"daily_limit_reached"}""").limit)
        assertEquals(PhoneHelpLimit.DailyLimit, failureFor(429, """{"error":"daily_limit_reached"}""").limit)
        assertEquals(PhoneHelpLimit.TooFast, failureFor(429, """{"error":"rate_limited"}""").limit)
        assertNull(failureFor(429, "inte json").limit)
    }

    @Test
    fun parseAnswerRejectsBrokenAnswersAndFillsDefaults() {
        // Each body must be rejected: a JSON array instead of an object, a missing title, a step
        // that is a number, and a nextAction or extraHint of the wrong type.
        for (body in listOf("[]", """{"steps":["a"]}""", """{"title":"t","steps":[1]}""", """{"title":"t","steps":["a"],"nextAction":3}""", """{"title":"t","steps":["a"],"extraHint":5}""")) {
            assertThrows(body, PhoneHelpException::class.java) { PhoneHelpJson.parseAnswer(body) }
        }
        // Everything broken in this answer is repaired or dropped instead of failing the parse.
        val answer = PhoneHelpJson.parseAnswer(
            """{"title":"t","steps":[{"text":"a","howTo":["x",2,"y"],"systemAction":"wifi_settings"},"b"],
               "howToActions":[[null,null,{"type":"show_camera","label":"fel etikett"}]],
               "nextAction":"okänd","visualTarget":{"x":1001,"y":5},"outcome":"??"}""",
        )
        // The number 2 is dropped from step 0's how-to, and the plain string step "b" gets an
        // empty row.
        assertEquals(listOf(listOf("x", "y"), emptyList<String>()), answer.howTo)
        // The camera action stood third in the raw row, but dropping the 2 moves "y" to index 1
        // and the action moves with it; the given label is not kept, and DEFAULT_LABEL is used
        // instead.
        assertEquals(CameraAction.DEFAULT_LABEL, answer.cameraActionFor(0, 1)?.label)
        // The systemAction name wifi_settings maps to SystemAction.Wifi, and step "b" has none.
        assertEquals(listOf(SystemAction.Wifi, null), answer.systemActions)
        // An unknown nextAction, an out-of-range target x of 1001, a missing inScope and an
        // unknown outcome fall back to None, no target, true and Solution.
        assertEquals(PhoneHelpNextAction.None, answer.nextAction)
        assertNull(answer.visualTarget)
        assertTrue(answer.inScope)
        assertEquals(AnswerOutcome.Solution, answer.outcome)
    }

    @Test
    fun requestJsonLeavesOutWhatIsNotThereAndEncodesTheImage() {
        // With no follow-up, image, case context or previous answer, none of those keys is
        // written.
        val plain = JSONObject(PhoneHelpJson.requestToJson(request))
        assertFalse(plain.has("followUp") || plain.has("image") || plain.has("caseContext") || plain.has("previousAnswer"))
        assertEquals("other", plain.getString("contextType"))
        val withImage = JSONObject(
            PhoneHelpJson.requestToJson(
                request.copy(image = PhoneHelpImage("image/jpeg", "Man".toByteArray(), 1, 1), imageReused = true, followUpType = FollowUpType.NotFound),
            ),
        )
        // In standard Base64, three bytes become four characters with no padding.
        assertEquals("TWFu", withImage.getJSONObject("image").getString("data"))
        assertTrue(withImage.getBoolean("imageReused"))
        assertEquals("not_found", withImage.getString("followUpType"))
        // A single byte gives two characters followed by two = signs, and byte -1 (0xFF) checks
        // that bytes are treated as unsigned.
        assertEquals("TQ==", PhoneHelpJson.base64(byteArrayOf(0x4D)))
        assertEquals("/w==", PhoneHelpJson.base64(byteArrayOf(-1)))
    }

    @Test
    fun sanitizedDropsBlankStepsAndKeepsRowsAligned() {
        // Six steps, one of them blank, with rows of other lengths, to show how dropping and
        // capping keep the rows aligned with the steps.
        val answer = PhoneHelpAnswer(
            title = " ",
            steps = listOf("a", " ", "b", "c", "d", "e"),
            howTo = listOf(listOf("x"), listOf("skip"), listOf(" ", "y")),
            systemActions = listOf(null, SystemAction.Sound, SystemAction.Wifi),
            nextAction = PhoneHelpNextAction.ShowMe,
            visualTarget = VisualTarget(10, 20, " "),
        ).sanitized()!!
        assertEquals(PhoneHelpAnswer.DEFAULT_TITLE, answer.title)
        // The blank second step is dropped and only the first four that remain are kept, so "e" is
        // gone.
        assertEquals(listOf("a", "b", "c", "d"), answer.steps)
        // The dropped step's row goes with it, the blank line in [" ", "y"] is removed, and the
        // rows are padded with empty lists to match the four steps.
        assertEquals(listOf(listOf("x"), listOf("y"), emptyList(), emptyList()), answer.howTo)
        // Sound belonged to the dropped step and is gone; Wifi moves up with "b", and nulls fill
        // the rest.
        assertEquals(listOf(null, SystemAction.Wifi, null, null), answer.systemActions)
        // The empty visual help text and the blank target label both get defaults.
        assertEquals(PhoneHelpAnswer.DEFAULT_VISUAL_HELP_TEXT, answer.visualHelpText)
        assertEquals("Tryck här", answer.visualTarget?.label)
        // An in-scope answer with no real step is rejected as null, while an out-of-scope one is
        // kept with empty steps and an empty how-to.
        assertNull(PhoneHelpAnswer("t", listOf(" ")).sanitized())
        val outOfScope = PhoneHelpAnswer("t", listOf(" "), inScope = false, howTo = listOf(listOf("x"))).sanitized()!!
        assertEquals(emptyList<String>(), outOfScope.steps)
        assertEquals(emptyList<List<String>>(), outOfScope.howTo)
    }
}
