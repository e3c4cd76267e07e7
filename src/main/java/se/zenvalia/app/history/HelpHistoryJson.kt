/*
 * Turns the in-memory history into one versioned JSON document and reads it back. `toJson` writes
 * each entry's fields and nests the answer built by `answerToJson`. `parse` reads the `entries`
 * array and passes each element to `parseEntry`, whose null results `mapNotNull` drops. Stored
 * answers are read back through `PhoneHelpJson.parseAnswer`, so every key and value written in
 * `answerToJson` must stay acceptable to that parser.
 */
package se.zenvalia.app.history

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import se.zenvalia.app.phonehelp.AnswerOutcome
import se.zenvalia.app.phonehelp.ContextType
import se.zenvalia.app.phonehelp.PhoneHelpAnswer
import se.zenvalia.app.phonehelp.PhoneHelpException
import se.zenvalia.app.phonehelp.PhoneHelpJson
import se.zenvalia.app.phonehelp.PhoneHelpNextAction

/**
 * Manual JSON for [HelpHistoryEntry] persistence.
 *
 * Parsing ignores unknown keys, falls back to defaults for missing optional keys
 * and *skips* malformed entries, so a single unreadable entry never deletes the
 * whole history.
 */
internal object HelpHistoryJson {
    /**
     * Written into the root object; `parse` does not read it back.
     */
    private const val VERSION = 1

    /**
     * Entries are written in list order, and `parse` returns the surviving ones in that same
     * order.
     */
    fun toJson(entries: List<HelpHistoryEntry>): String {
        val array = JSONArray()
        for (entry in entries) {
            array.put(
                JSONObject()
                    .put("id", entry.id)
                    .put("timestamp", entry.timestamp)
                    .put("question", entry.question)
                    .put("followUp", entry.followUp ?: JSONObject.NULL)
                    .put("contextType", entry.contextType.apiValue)
                    .put("hasImage", entry.hasImage)
                    .put("isFavorite", entry.isFavorite)
                    .put("answer", answerToJson(entry.answer)),
            )
        }
        // Root shape is `{"version":1,"entries":[...]}`.
        return JSONObject().put("version", VERSION).put("entries", array).toString()
    }

    fun parse(text: String): List<HelpHistoryEntry> {
        // Text that is not a JSON object (for example `"[]"` or an empty file) throws
        // `JSONException` and yields an empty list, as does an object without an `entries` array.
        val array = try {
            JSONObject(text).optJSONArray("entries")
        } catch (e: JSONException) {
            null
        } ?: return emptyList()
        // Positions are read with `opt`, so a null or non-object slot becomes null and is filtered
        // out instead of throwing.
        return (0 until array.length()).mapNotNull { parseEntry(array.opt(it)) }
    }

    private fun parseEntry(raw: Any?): HelpHistoryEntry? {
        val json = raw as? JSONObject ?: return null
        // An id must be a non-blank string; `""` or `"  "` rejects the entry.
        val id = (json.opt("id") as? String)?.takeIf { it.isNotBlank() } ?: return null
        // Any JSON number is accepted; a double such as `1.7E12` is truncated by `toLong`.
        val timestamp = (json.opt("timestamp") as? Number)?.toLong() ?: return null
        // An empty question string is still accepted; only a missing or non-string value rejects
        // the entry.
        val question = json.opt("question") as? String ?: return null
        // The answer re-uses the Phone Help parser; only a broken answer drops the entry.
        val answerJson = json.opt("answer") as? JSONObject ?: return null
        val answer = try {
            // The answer is round-tripped through its string form and then sanitized, so stored
            // answers get the same clean-up as fresh ones.
            PhoneHelpJson.parseAnswer(answerJson.toString()).sanitized()
        } catch (e: PhoneHelpException) {
            null
        } ?: return null
        // Optional fields fall back quietly. An unknown `contextType` becomes `Other`, and a
        // non-string `followUp` becomes null. The flags are true only for a JSON boolean `true`,
        // so a string `"true"` reads as false.
        return HelpHistoryEntry(
            id = id,
            timestamp = timestamp,
            question = question,
            answer = answer,
            contextType = ContextType.entries.firstOrNull { it.apiValue == json.opt("contextType") as? String }
                ?: ContextType.Other,
            followUp = json.opt("followUp") as? String,
            hasImage = json.opt("hasImage") == true,
            isFavorite = json.opt("isFavorite") == true,
        )
    }

    /**
     * The `howTo` and `systemActions` arrays hold exactly one slot per step, so index i in each
     * lines up with `steps[i]`. A step without a system action gets a JSON null.
     */
    private fun answerToJson(answer: PhoneHelpAnswer): JSONObject {
        val json = JSONObject()
            .put("title", answer.title)
            .put("steps", JSONArray(answer.steps))
            // One how-to group per step.
            .put("howTo", JSONArray(answer.steps.indices.map { JSONArray(answer.howToFor(it)) }))
            .put("extraHint", answer.extraHint ?: JSONObject.NULL)
            .put("inScope", answer.inScope)
            .put("systemActions", JSONArray(answer.steps.indices.map { answer.systemActionFor(it)?.apiValue ?: JSONObject.NULL }))
            .put("nextAction", when (answer.nextAction) {
                // These three strings are the only values written for `nextAction`.
                PhoneHelpNextAction.ShowMe -> "show_me"
                PhoneHelpNextAction.WriteProductName -> "write_product_name"
                PhoneHelpNextAction.None -> "none"
            })
            .put("visualHelpText", answer.visualHelpText ?: JSONObject.NULL)
            .put("visualTarget", answer.visualTarget?.let {
                // The target is stored as a nested object holding `x`, `y` and `label`.
                JSONObject().put("x", it.x).put("y", it.y).put("label", it.label)
            } ?: JSONObject.NULL)
        // Only persisted when present.
        if (answer.howToActions.isNotEmpty()) {
            // Step-aligned action matrix: one slot per how-to line, null where there is no action.
            json.put(
                "howToActions",
                JSONArray(
                    answer.steps.indices.map { step ->
                        JSONArray(
                            answer.howToFor(step).indices.map { index ->
                                answer.cameraActionFor(step, index)?.let {
                                    // Only the label is stored; the action type is always written
                                    // as `show_camera`.
                                    JSONObject().put("type", "show_camera").put("label", it.label)
                                } ?: JSONObject.NULL
                            },
                        )
                    },
                ),
            )
        }
        // The `source` key is added only when a source type exists.
        answer.sourceType?.let { json.put("source", JSONObject().put("type", it.apiValue)) }
        // Only `NoSolution` is written; every other outcome leaves the `outcome` key absent.
        if (answer.outcome == AnswerOutcome.NoSolution) json.put("outcome", answer.outcome.apiValue)
        return json
    }
}
