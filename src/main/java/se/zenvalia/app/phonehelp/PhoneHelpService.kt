package se.zenvalia.app.phonehelp

interface PhoneHelpService {
    /**
     * The return type has no error case, so any failure can only be thrown.
     */
    suspend fun getHelp(request: PhoneHelpRequest): PhoneHelpAnswer
}
