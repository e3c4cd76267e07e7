/*
 * Parses the backend's answer-source string into an enum by exact, case-sensitive match.
 */
package se.zenvalia.app.phonehelp

// Okända värden → `null`.
enum class AnswerSourceType(val apiValue: String) {
    Manufacturer("manufacturer"),
    ThirdPartyManual("third_party_manual"),
    OtherWeb("other_web");

    companion object {
        fun fromApi(value: Any?): AnswerSourceType? = entries.firstOrNull { it.apiValue == value }
    }
}
