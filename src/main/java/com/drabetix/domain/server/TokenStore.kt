/*
 * Maps each server id to a prefixed key in secure storage, so saving, reading, checking and
 * clearing a token all address the same entry.
 */
package com.drabetix.domain.server

import com.drabetix.data.storage.SecureStorage

/** Stores one auth token per server id, in [SecureStorage]. */
class TokenStore(private val storage: SecureStorage) {

    fun save(serverId: String, token: String) = storage.putString(keyFor(serverId), token)

    fun get(serverId: String): String? = storage.getString(keyFor(serverId))

    fun has(serverId: String): Boolean = storage.contains(keyFor(serverId))

    fun clear(serverId: String) = storage.remove(keyFor(serverId))

    /**
     * Id "a1" becomes key "token.v1.a1".
     */
    private fun keyFor(serverId: String) = "$PREFIX$serverId"

    companion object {
        const val PREFIX = "token.v1."
    }
}
