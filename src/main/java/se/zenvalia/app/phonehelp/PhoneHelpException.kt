/*
 * Carries an error message plus an optional PhoneHelpLimit, null by default.
 */
package se.zenvalia.app.phonehelp

class PhoneHelpException(
    message: String,
    val limit: PhoneHelpLimit? = null,
) : Exception(message)
