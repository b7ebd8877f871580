/*
 * Stores and reads single values in the private "APP_PREFS" preferences file, choosing the typed
 * call by the runtime type of the value or of the default.
 */
package de.taldavo.benradioclock.helper

import android.content.Context

const val PREFS_NAME = "APP_PREFS"

/**
 * Returns false for null data or when the write throws. Types other than Int, Boolean, String,
 * Long and Float are not written, but the call still returns true. apply() writes asynchronously.
 */
fun saveToPrefs(context: Context, tag: String, data: Any?) = data?.let {
    try {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .apply {
                when (data) {
                    is Int -> putInt(tag, data)
                    is Boolean -> putBoolean(tag, data)
                    is String -> putString(tag, data)
                    is Long -> putLong(tag, data)
                    is Float -> putFloat(tag, data)
                }
            }
            .apply()
        true
    } catch (e: Exception) {
        false
    }
} ?: false

fun prefsContains(context: Context, tag: String) =
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains(tag)

/**
 * The default's type picks the getter, so a default of 0 reads an Int and 0L reads a Long. A null
 * or unsupported default always gives null, even when the key exists. If the stored value has a
 * different type, the typed getter throws ClassCastException.
 */
fun getFromPrefs(context: Context, tag: String, defaultValue: Any? = null) : Any? {
    val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    return when(defaultValue) {
        is Int -> prefs.getInt(tag, defaultValue)
        is Boolean -> prefs.getBoolean(tag, defaultValue)
        is String -> prefs.getString(tag, defaultValue)
        is Long -> prefs.getLong(tag, defaultValue)
        is Float -> prefs.getFloat(tag, defaultValue)
        else -> null
    }
}
