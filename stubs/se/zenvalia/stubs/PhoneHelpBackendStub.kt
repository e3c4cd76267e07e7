/*
 * Stand-in for the phone-help backend, a server that can't be had here. It is not that backend:
 * it answers POST /api/phone-help in the JSON that RemotePhoneHelpService and PhoneHelpJson expect,
 * each answer built from the request that came in, on 127.0.0.1 only. Tests and the start run it.
 */
package se.zenvalia.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * [minGapMillis] refuses a request sooner than that after the previous one (rate_limited);
 * [dailyLimit] refuses once that many answers were given the same day (daily_limit_reached).
 * Both are off at 0.
 */
class PhoneHelpBackendStub(
    private val port: Int,
    private val minGapMillis: Long = 0,
    private val dailyLimit: Int = 0,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    /** The last request body received, as the app sent it. */
    @Volatile
    var lastRequest: JSONObject? = null
        private set

    private var server: HttpServer? = null
    private var previousAt: Long? = null
    private var answeredDay: LocalDate? = null
    private var answeredToday = 0

    fun start(): PhoneHelpBackendStub = apply {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/api/phone-help") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") return reply(exchange, 405, JSONObject().put("error", "method_not_allowed"))
        val request = try {
            JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        } catch (e: JSONException) {
            return reply(exchange, 400, JSONObject().put("error", "bad_request"))
        }
        if ((request.opt("question") as? String).isNullOrBlank()) {
            return reply(exchange, 400, JSONObject().put("error", "bad_request"))
        }
        lastRequest = request
        val now = clock()
        val previous = previousAt
        previousAt = now
        if (minGapMillis > 0 && previous != null && now - previous < minGapMillis) {
            return reply(exchange, 429, JSONObject().put("error", "rate_limited"))
        }
        val today = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDate()
        if (today != answeredDay) {
            answeredDay = today
            answeredToday = 0
        }
        if (dailyLimit > 0 && answeredToday >= dailyLimit) {
            return reply(exchange, 429, JSONObject().put("error", "daily_limit_reached"))
        }
        answeredToday++
        reply(exchange, 200, answer(request))
    }

    private fun reply(exchange: HttpExchange, status: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        private val SYSTEM_ACTIONS = listOf(
            listOf("wifi", "wi-fi") to "wifi_settings",
            listOf("bluetooth") to "bluetooth_settings",
            listOf("ljud") to "sound_settings",
            listOf("skärm") to "display_settings",
            listOf("notis") to "notification_settings",
            listOf("tillgänglighet") to "accessibility_settings",
        )
        private val TECH_WORDS = SYSTEM_ACTIONS.flatMap { it.first } + listOf(
            "mobil", "telefon", "ring", "sms", "meddelande", "app", "tv", "dator", "internet",
            "laddar", "batteri", "kamera", "bild", "text", "inställning", "lösenord", "volym",
        )

        /** A stub on the port of [baseUrl], which must point at this machine. */
        fun forBaseUrl(baseUrl: String, minGapMillis: Long = 0, dailyLimit: Int = 0): PhoneHelpBackendStub {
            val uri = URI(baseUrl)
            check(uri.host == "127.0.0.1" || uri.host == "localhost") {
                "PHONE_HELP_BASE_URL is $baseUrl: build with -Dphone.help.base.url=http://127.0.0.1:<port>"
            }
            return PhoneHelpBackendStub(uri.port, minGapMillis, dailyLimit)
        }

        /** The answer for one accepted request, worked out from what it carries. */
        fun answer(request: JSONObject): JSONObject {
            val question = request.getString("question").trim()
            val contextType = request.optString("contextType", "other")
            val followUp = (request.opt("followUp") as? String)?.trim()
            val followUpType = request.opt("followUpType") as? String
            val image = request.optJSONObject("image")
            val device = listOf(request.optString("manufacturer"), request.optString("model"))
                .filter { it.isNotBlank() }.joinToString(" ").ifBlank { "din telefon" }
            val incoming = request.optJSONObject("caseContext")
            val askedFor = incoming.strings("askedFor").toMutableList()
            var model = (incoming?.opt("model") as? String)?.takeIf { it.isNotBlank() }
            // A follow-up to a request for the product's name is that name.
            if (model == null && followUp != null && "model" in askedFor) model = followUp
            val words = listOfNotNull(question, followUp).joinToString(" ").lowercase()
            // A photo is of a screen, so a question that comes with one is always about tech.
            val inScope = contextType != "other" || image != null || TECH_WORDS.any { it in words }
            val userMessages = incoming.strings("userMessages").ifEmpty { listOf(question) } + listOfNotNull(followUp)

            val wantsName = contextType in listOf("tv", "computer") && model == null
            if (wantsName && "model" !in askedFor) askedFor += "model"
            val systemAction = SYSTEM_ACTIONS.firstOrNull { (keys, _) -> keys.any { it in words } }?.second
            val where = when (contextType) {
                "tv" -> "tv:n" + (model?.let { " $it" } ?: "")
                "computer" -> "datorn" + (model?.let { " $it" } ?: "")
                else -> device
            }
            val steps = if (wantsName) {
                listOf(step("Leta upp namnet på $where.", listOf("Namnet står ofta på en etikett på baksidan."), null))
            } else {
                listOf(
                    step("Öppna Inställningar på $where.", listOf("Svep nedåt från skärmens överkant.", "Tryck på kugghjulet."), systemAction),
                    step("Leta upp det som gäller: $question", listOf("Tryck på sökfältet.", "Skriv det du letar efter."), null),
                    step("Kontrollera att det fungerar på Android ${request.optString("androidVersion", "?")}.", emptyList(), null),
                )
            }
            val json = JSONObject()
                .put("title", if (followUpType != null) "Nytt försök ($followUpType)" else "Så gör du: $question")
                .put("steps", JSONArray(steps))
                .put("howToActions", JSONArray(steps.indices.map { index ->
                    JSONArray(if (index == 0 && !wantsName) listOf(JSONObject.NULL, JSONObject().put("type", "show_camera").put("label", "Ta en bild av skärmen")) else emptyList<Any>())
                }))
                .put("inScope", inScope)
                .put("nextAction", when {
                    wantsName -> "write_product_name"
                    image == null && followUp == null -> "show_me"
                    else -> "none"
                })
                .put("outcome", if (followUpType == "previous_answer_wrong") "no_solution" else "solution")
                .put("source", JSONObject().put("type", if (contextType == "phone") "manufacturer" else "other_web"))
                .put("caseContext", JSONObject()
                    .put("productType", contextType)
                    .put("manufacturer", request.optString("manufacturer"))
                    .put("model", model ?: JSONObject.NULL)
                    .put("modelSource", if (model != null) "user" else JSONObject.NULL)
                    .put("askedFor", JSONArray(askedFor))
                    .put("userMessages", JSONArray(userMessages)))
            if (image != null) {
                json.put("visualHelpText", "Tryck där markeringen sitter på din bild.")
                    // The centre of the picture sent, on the 0–1000 scale of both sides.
                    .put("visualTarget", JSONObject().put("x", 500).put("y", 500).put("label", "Tryck här"))
            }
            return json
        }

        private fun step(text: String, howTo: List<String>, systemAction: String?): JSONObject =
            JSONObject().put("text", text).put("howTo", JSONArray(howTo)).put("systemAction", systemAction ?: JSONObject.NULL)

        private fun JSONObject?.strings(key: String): List<String> {
            val array = this?.optJSONArray(key) ?: return emptyList()
            return (0 until array.length()).mapNotNull { array.opt(it) as? String }
        }
    }
}
