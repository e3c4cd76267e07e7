/*
 * Maps the backend's outcome string to an enum, and unknown or null values become Solution.
 */
package se.zenvalia.app.phonehelp

enum class AnswerOutcome(val apiValue: String) {
    Solution("solution"),
    NoSolution("no_solution");

    companion object {
        fun fromApi(value: Any?): AnswerOutcome {
            return entries.firstOrNull { it.apiValue == value } ?: Solution
        }
    }
}
