package se.zenvalia.app.phonehelp

import se.zenvalia.app.BuildConfig

interface PhoneHelpService {
    /**
     * The return type has no error case, so any failure can only be thrown.
     */
    suspend fun getHelp(request: PhoneHelpRequest): PhoneHelpAnswer
}

/**
 * Each call builds a new service from the build's settings: the canned FakePhoneHelpService when
 * USE_FAKE_PHONE_HELP is set, else the remote backend at PHONE_HELP_BASE_URL.
 */
fun createPhoneHelpService(): PhoneHelpService {
    if (BuildConfig.USE_FAKE_PHONE_HELP) return FakePhoneHelpService()
    return RemotePhoneHelpService(BuildConfig.PHONE_HELP_BASE_URL)
}
