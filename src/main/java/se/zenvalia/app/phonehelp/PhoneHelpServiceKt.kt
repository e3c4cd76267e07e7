@file:JvmName("PhoneHelpServiceKt")

package se.zenvalia.app.phonehelp

/**
 * Each call builds a new remote service; the backend address is fixed here.
 */
fun createPhoneHelpService(): PhoneHelpService {
    return RemotePhoneHelpService("https://help-backend.example")
}
