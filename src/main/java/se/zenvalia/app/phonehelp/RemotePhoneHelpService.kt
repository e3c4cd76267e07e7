/*
 * Sends a phone-help request to the backend as a JSON POST and parses the JSON reply into an
 * answer. The blocking HTTP work runs on the IO dispatcher inside runInterruptible, so cancelling
 * the coroutine interrupts it. Any non-2xx status becomes a PhoneHelpException, and for a 429 the
 * error body is read to tell a daily limit from a rate limit.
 */
package se.zenvalia.app.phonehelp

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import org.json.JSONObject

/**
 * Calls the remote phone-help backend over a single JSON API.
 */
class RemotePhoneHelpService(
    baseUrl: String,
    private val connectTimeoutMillis: Int = 10_000,
    private val readTimeoutMillis: Int = 45_000,
) : PhoneHelpService {
    /**
     * Trimming trailing slashes means a base URL like "host/" or "host" both give exactly one
     * slash before the path.
     */
    private val endpoint = URL(baseUrl.trimEnd('/') + "/api/phone-help")

    override suspend fun getHelp(request: PhoneHelpRequest): PhoneHelpAnswer =
        runInterruptible(Dispatchers.IO) {
            val connection = endpoint.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = connectTimeoutMillis
                connection.readTimeout = readTimeoutMillis
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.setRequestProperty("Accept", "application/json")

                connection.outputStream.use { stream ->
                    stream.write(PhoneHelpJson.requestToJson(request).toByteArray(Charsets.UTF_8))
                }

                // Reading the status makes the request and waits for the reply, so it must come
                // after the body is written.
                val status = connection.responseCode
                if (status !in 200..299) {
                    // Only 429 carries a limit reason; other failures pass null.
                    val limit = if (status == 429) limitFrom(connection) else null
                    throw PhoneHelpException("Backenden svarade med HTTP $status", limit)
                }

                val body = connection.inputStream.bufferedReader(Charsets.UTF_8)
                    .use { it.readText() }
                PhoneHelpJson.parseAnswer(body)
            } finally {
                // Runs on success, on a thrown error and on interruption.
                connection.disconnect()
            }
        }

    /** Reads the "error" field of a 429 response; null when it is missing or unreadable. */
    private fun limitFrom(connection: HttpURLConnection): PhoneHelpLimit? = try {
        val body = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
        // A missing error stream gives a null body, so no limit is returned; a body that is not
        // JSON throws and is caught below.
        when (body?.let { JSONObject(it).optString("error") }) {
            "daily_limit_reached" -> PhoneHelpLimit.DailyLimit
            "rate_limited" -> PhoneHelpLimit.TooFast
            else -> null
        }
    } catch (_: Exception) {
        null
    }
}
