/*
 * Round-trips one request's case details through org.json. toJson writes every field, using
 * JSONObject.NULL for absent strings, and fromJson rebuilds the object from that shape.
 */
package se.zenvalia.app.phonehelp

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Local app memory for one help request and its follow-ups. Blank strings are read as null
// and missing lists as empty lists by fromJson.
data class CaseContext(
    val productType: String? = null,
    val manufacturer: String? = null,
    val model: String? = null,
    val modelSource: String? = null,
    val askedFor: List<String> = emptyList(),
    val userMessages: List<String> = emptyList(),
) {
    /**
     * Null strings go in as JSONObject.NULL so the keys stay present, because put with a plain
     * null removes the key.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject()
        .put("productType", productType ?: JSONObject.NULL)
        .put("manufacturer", manufacturer ?: JSONObject.NULL)
        .put("model", model ?: JSONObject.NULL)
        .put("modelSource", modelSource ?: JSONObject.NULL)
        .put("askedFor", JSONArray(askedFor))
        .put("userMessages", JSONArray(userMessages))

    companion object {
        fun fromJson(raw: Any?): CaseContext? {
            // Any input that is not a JSONObject, including null, yields null rather than an empty
            // context.
            val json = raw as? JSONObject ?: return null
            // Non-string values such as numbers or JSONObject.NULL count as absent and are not
            // converted to text.
            fun text(key: String) = (json.opt(key) as? String)?.takeIf { it.isNotBlank() }
            fun textList(key: String) = (json.opt(key) as? JSONArray)?.let { array ->
                (0 until array.length()).mapNotNull { array.opt(it) as? String }
            }.orEmpty()
            return CaseContext(
                productType = text("productType"),
                manufacturer = text("manufacturer"),
                model = text("model"),
                modelSource = text("modelSource"),
                askedFor = textList("askedFor"),
                userMessages = textList("userMessages"),
            )
        }
    }
}
