package se.zenvalia.app.phonehelp

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Översätter mellan appens värdetyper och JSON-formatet för frågor och svar,
 * utan Android-beroenden.
 *
 * Saknas `nextAction` i svaret tolkas det som ingen knapp.
 */
internal object PhoneHelpJson {

    /** Standardalfabetet för Base64. */
    private const val BASE64_ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

    /** Bygger requestens JSON. */
    fun requestToJson(request: PhoneHelpRequest): String = JSONObject()
        .put("question", request.question)
        .put("contextType", request.contextType.apiValue)
        .put("manufacturer", request.manufacturer)
        .put("model", request.model)
        .put("androidVersion", request.androidVersion)
        .apply {
            // extraHint goes out as JSON null rather than a Kotlin null, so the key stays present;
            // org.json's put with null removes the key instead.
            request.previousAnswer?.let { previous ->
                put(
                    "previousAnswer",
                    JSONObject()
                        .put("title", previous.title)
                        .put("steps", JSONArray(previous.steps))
                        .put("extraHint", previous.extraHint ?: JSONObject.NULL),
                )
            }
            // Optional fields are left out entirely when absent, never sent as null.
            request.followUp?.let { put("followUp", it) }
            request.followUpType?.let { put("followUpType", it.apiValue) }
            request.caseContext?.let { put("caseContext", it.toJson()) }
            request.image?.let { image ->
                put(
                    "image",
                    JSONObject()
                        .put("mimeType", image.mimeType)
                        // Bildens råbyten som Base64-text.
                        .put("data", base64(image.bytes)),
                )
                // Only sent alongside an image, and only when true.
                if (request.imageReused) {
                    put("imageReused", true)
                }
            }
        }
        .toString()

    /** Standard-Base64 med `=`-utfyllnad. */
    internal fun base64(bytes: ByteArray): String = buildString((bytes.size + 2) / 3 * 4) {
        // Each round turns 3 bytes into 4 characters, e.g. the single byte 0x4D gives "TQ==".
        var i = 0
        while (i < bytes.size) {
            // Masking undoes Kotlin's signed Byte; a negative byte would otherwise give a negative
            // alphabet index after shr.
            val b0 = bytes[i].toInt() and 0xFF
            // Bytes past the end count as 0, and positions 3 and 4 then print '=' instead.
            val b1 = if (i + 1 < bytes.size) bytes[i + 1].toInt() and 0xFF else 0
            val b2 = if (i + 2 < bytes.size) bytes[i + 2].toInt() and 0xFF else 0
            append(BASE64_ALPHABET[b0 shr 2])
            append(BASE64_ALPHABET[((b0 and 3) shl 4) or (b1 shr 4)])
            append(if (i + 1 < bytes.size) BASE64_ALPHABET[((b1 and 15) shl 2) or (b2 shr 6)] else '=')
            append(if (i + 2 < bytes.size) BASE64_ALPHABET[b2 and 63] else '=')
            i += 3
        }
    }

    /** Tolkar svaret — saknad titel, saknade steg, steg som inte är text eller
     * fält med fel typ avvisar hela svaret. */
    fun parseAnswer(body: String): PhoneHelpAnswer {
        // Parse errors are rethrown as PhoneHelpException, so callers handle one failure type.
        val json = try {
            JSONObject(body)
        } catch (e: JSONException) {
            throw PhoneHelpException("Svaret är inte ett giltigt JSON-objekt")
        }
        // A JSON null or a number title is rejected, not coerced to text.
        val title = json.opt("title") as? String ?: throw PhoneHelpException("\"title\" saknas eller är inte text")
        val rawSteps = json.optJSONArray("steps") ?: throw PhoneHelpException("\"steps\" saknas eller är inte en lista")
        // Stegen kan komma som rena textsträngar ELLER som objekt
        // `{text, howTo, systemAction}`. Bruksanvisningsraderna hämtas ur
        // objektformet (`step.howTo`) eller ur topp-nivåns parallella `howTo`.
        val objectSteps = List(rawSteps.length()) { rawSteps.opt(it) as? JSONObject }
        // An empty steps array is accepted and gives no steps.
        val steps =
            List(rawSteps.length()) { i ->
                (rawSteps.opt(i) as? String)
                    ?: (objectSteps[i]?.opt("text") as? String)
                    ?: throw PhoneHelpException("steg nr ${i + 1} är inte text")
            }

        // Bruksanvisningens rader parade rad för rad med `howToActions`.
        val topHowTo = json.optJSONArray("howTo")
        val topActions = json.optJSONArray("howToActions")
        // Steg-objektets eget `howTo` går före topp-nivåns.
        val perStep =
            steps.indices.map { i ->
                parseHowToParts(objectSteps[i]?.opt("howTo") ?: topHowTo?.opt(i), topActions?.opt(i))
            }
        val perStepHowTo = perStep.map { pairs -> pairs.map { it.first } }
        // Collapses to an empty list when no step has a line; otherwise keeps one list per step so
        // indices match steps.
        val howTo = if (perStepHowTo.any { it.isNotEmpty() }) perStepHowTo else emptyList()
        val perStepActions = perStep.map { pairs -> pairs.map { it.second } }
        // All-null actions collapse to an empty list in the same way.
        val cameraActions =
            if (perStepActions.any { inner -> inner.any { it != null } }) perStepActions else emptyList()

        // Samma parning per steg för `systemAction`: objektets eget värde går
        // före topp-nivåns `systemActions`.
        val topSystemActions = json.optJSONArray("systemActions")
        // A row of only nulls, including unknown values, becomes an empty list.
        val systemActions =
            List(steps.size) { i ->
                SystemAction.fromApi(objectSteps[i]?.opt("systemAction") ?: topSystemActions?.opt(i))
            }.let { row -> if (row.any { it != null }) row else emptyList() }
        val extraHint = optionalText(json, "extraHint")
        // Saknat, null eller okänt värde = ingen knapp; annan typ än text
        // avvisar svaret.
        val nextAction =
            when (val raw = json.opt("nextAction")) {
                // opt gives null for a missing key and JSONObject.NULL for an explicit null.
                null, JSONObject.NULL -> PhoneHelpNextAction.None
                "show_me" -> PhoneHelpNextAction.ShowMe
                "write_product_name" -> PhoneHelpNextAction.WriteProductName
                // Must follow the known strings: only non-text values reject; unknown text falls
                // through to None.
                !is String -> throw PhoneHelpException("\"nextAction\" är inte text")
                else -> PhoneHelpNextAction.None // okänd action = ingen knapp
            }
        val visualHelpText = optionalText(json, "visualHelpText")
        val visualTarget = parseVisualTarget(json.opt("visualTarget"))
        // Saknat fält räknas som inom området; bara ett uttryckligt false
        // markerar svaret som utanför.
        val inScope = json.opt("inScope") != false
        val sourceType =
            AnswerSourceType.fromApi((json.opt("source") as? JSONObject)?.opt("type"))
        val caseContext = CaseContext.fromJson(json.opt("caseContext"))
        val outcome = AnswerOutcome.fromApi(json.opt("outcome"))
        return PhoneHelpAnswer(
            title, steps, extraHint, nextAction,
            visualHelpText, visualTarget, howTo, inScope,
            systemActions, sourceType, cameraActions,
            caseContext, outcome,
        )
    }

    /** Bruksanvisningens rader parade med eventuell kamerafärd; rader som inte
     * är text hoppas över. */
    internal fun parseHowToParts(rawHowTo: Any?, rawActions: Any?): List<Pair<String, CameraAction?>> {
        // Actions are looked up by the original index i, so skipped non-text lines do not shift
        // the pairing.
        val lines = rawHowTo as? JSONArray ?: return emptyList()
        val actions = rawActions as? JSONArray
        return (0 until lines.length()).mapNotNull { i ->
            (lines.opt(i) as? String)?.let { it to CameraAction.fromApi(actions?.opt(i)) }
        }
    }

    /** Bruksanvisningens rader ur ett steg — rader som inte är text filtreras bort. */
    internal fun parseHowTo(raw: Any?): List<String> {
        val array = raw as? JSONArray ?: return emptyList()
        return (0 until array.length()).mapNotNull { array.opt(it) as? String }
    }

    /** Tolkar `visualTarget`; saknade eller NaN-koordinater och ogiltiga mål
     * ger null. */
    internal fun parseVisualTarget(raw: Any?): VisualTarget? {
        val obj = raw as? JSONObject ?: return null
        // Any JSON number is accepted, whether integer or decimal; text coordinates give null.
        val x = obj.opt("x") as? Number ?: return null
        val y = obj.opt("y") as? Number ?: return null
        // Required because Math.round(NaN) returns 0, which could pass as a real coordinate.
        if (x.toDouble().isNaN() || y.toDouble().isNaN()) return null
        // Utan text får målet en standardetikett.
        val label =
            (obj.opt("label") as? String)?.trim()?.ifEmpty { null }
                ?: VisualTarget.DEFAULT_LABEL
        val target =
            VisualTarget(
                x = Math.round(x.toDouble()).toInt(),
                y = Math.round(y.toDouble()).toInt(),
                label = label,
            )
        // A target that fails isValid, such as an out-of-range value, gives null instead of an
        // error.
        return target.takeIf { it.isValid() }
    }

    /** Saknat fält eller null = null; ett fält med fel typ avvisar HELA svaret
     * i stället för att tyst tappas. */
    private fun optionalText(json: JSONObject, name: String): String? {
        val value = json.opt(name)
        return when {
            value == null || value == JSONObject.NULL -> null
            value is String -> value
            else -> throw PhoneHelpException("\"$name\" är varken text eller null")
        }
    }
}
