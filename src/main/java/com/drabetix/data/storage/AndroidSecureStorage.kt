/*
 * Keeps each key in one app-private SharedPreferences file; putString and remove write through
 * apply(), which updates memory at once and disk later, and a missing key reads as null.
 */
package com.drabetix.data.storage

import android.content.Context

/** [SecureStorage] over the app's private SharedPreferences, so values survive a restart. */
class AndroidSecureStorage(context: Context) : SecureStorage {
    private val prefs = context.getSharedPreferences("drabetix", Context.MODE_PRIVATE)

    override fun getString(key: String): String? = prefs.getString(key, null)
    override fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    override fun contains(key: String): Boolean = prefs.contains(key)
    override fun remove(key: String) = prefs.edit().remove(key).apply()
}
