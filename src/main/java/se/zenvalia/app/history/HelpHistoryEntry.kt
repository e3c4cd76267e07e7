package se.zenvalia.app.history

import se.zenvalia.app.phonehelp.ContextType
import se.zenvalia.app.phonehelp.PhoneHelpAnswer

/** One saved help session. */
data class HelpHistoryEntry(
    val id: String,
    val timestamp: Long,
    val question: String,
    val answer: PhoneHelpAnswer,
    val contextType: ContextType = ContextType.Other,
    val followUp: String? = null,
    val hasImage: Boolean = false,
    val isFavorite: Boolean = false,
)
