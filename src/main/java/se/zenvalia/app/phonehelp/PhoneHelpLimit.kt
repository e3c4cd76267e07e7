package se.zenvalia.app.phonehelp

/** Vilken gräns som stoppade en fråga: dagsgränsen eller för täta frågor. */
enum class PhoneHelpLimit {
    DailyLimit,
    TooFast,
}
