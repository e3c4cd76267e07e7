package se.zenvalia.app.settings

import android.content.Context

/** Keeps the chosen [TextSize] on the device, so it survives the app being closed. */
class TextSizeStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The saved size; Normal when nothing, or a value this version does not know, is saved. */
    fun load(): TextSize {
        val name = prefs.getString(KEY_TEXT_SIZE, null)
        return TextSize.entries.firstOrNull { it.name == name } ?: TextSize.Normal
    }

    fun save(size: TextSize) {
        prefs.edit().putString(KEY_TEXT_SIZE, size.name).apply()
    }

    private companion object {
        const val PREFS_NAME = "installningar"
        const val KEY_TEXT_SIZE = "textSize"
    }
}
