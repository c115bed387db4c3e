/*
 * Each field key maps to its text in the drafts preferences. A missing key reads as empty, isEmpty
 * ignores blank values, and clear writes synchronously.
 */
package gratis.anon.whistle

import android.content.Context

/** The report's text per field key, kept in the app's private preferences so it survives a restart. */
class DraftStore(context: Context) {
    private val prefs = context.getSharedPreferences("drafts", Context.MODE_PRIVATE)

    fun get(key: String): String = prefs.getString(key, "") ?: ""

    fun set(key: String, text: String) {
        prefs.edit().putString(key, text).apply()
    }

    fun isEmpty(): Boolean = prefs.all.values.all { (it as? String).isNullOrBlank() }

    fun clear() {
        prefs.edit().clear().commit()
    }
}
