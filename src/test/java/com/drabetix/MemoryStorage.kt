package com.drabetix

import com.drabetix.data.storage.SecureStorage

/** SecureStorage in a map, for tests that run off the device. */
class MemoryStorage : SecureStorage {
    private val values = mutableMapOf<String, String>()
    override fun getString(key: String) = values[key]
    override fun putString(key: String, value: String) { values[key] = value }
    override fun contains(key: String) = key in values
    override fun remove(key: String) { values.remove(key) }
}
