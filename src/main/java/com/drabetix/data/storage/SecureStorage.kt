package com.drabetix.data.storage

/** Key-value store for the app's settings and tokens, kept on the device. */
interface SecureStorage {
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun contains(key: String): Boolean
    fun remove(key: String)
}
