package se.zenvalia.app.phonehelp

// Send one of the four supported context types to the backend.
enum class ContextType(val apiValue: String) {
    /**
     * Changing an apiValue changes the string the backend receives.
     */
    Phone("phone"),
    Tv("tv"),
    Computer("computer"),
    Other("other");
}
