package com.drabetix.domain.server

import com.drabetix.data.storage.SecureStorage
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Persists the list of configured servers as one JSON blob in [SecureStorage].
 *
 * Invariants:
 *  - server names are unique (case-insensitive, trimmed) — enforced in [add]
 *  - at most one favorite: [setFavorite] / [add] / [update] make the target
 *    the *single* favorite (unselect all others); if the added or updated
 *    server is not a favorite, no server remains a favorite
 *  - deleting the only server is allowed; the list may become empty
 */
class ServerStore(
    private val storage: SecureStorage,
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    private val serializer = ListSerializer(ServerConfig.serializer())

    // A missing key yields an empty list; stored fields unknown to ServerConfig are ignored.
    private fun readRaw(): List<ServerConfig> =
        storage.getString(KEY)?.let { json.decodeFromString(serializer, it) } ?: emptyList()

    // Rewrites the whole list under one key and returns it in stored order, so callers sort
    // afterwards.
    private fun persist(servers: List<ServerConfig>): List<ServerConfig> {
        storage.putString(KEY, json.encodeToString(serializer, servers))
        return servers
    }

    /** All servers, favorite first then by name. */
    fun list(): List<ServerConfig> = order(readRaw())

    // Only the argument is trimmed before the case-insensitive match; excludingId lets a server
    // keep its own name.
    fun nameExists(name: String, excludingId: String? = null): Boolean =
        readRaw().any { it.id != excludingId && it.name.equals(name.trim(), ignoreCase = true) }

    fun add(server: ServerConfig): List<ServerConfig> {
        require(!nameExists(server.name)) { "A server named '${server.name}' already exists" }
        return persist(applyFavoriteUniqueness(readRaw() + server, if (server.isFavorite) server.id else null))
            .let { order(it) }
    }

    fun update(server: ServerConfig): List<ServerConfig> {
        // An unknown id changes no server, yet favorites are still reset from server.isFavorite.
        val next = readRaw().map { if (it.id == server.id) server else it }
        return persist(applyFavoriteUniqueness(next, if (server.isFavorite) server.id else null))
            .let { order(it) }
    }

    fun remove(id: String): List<ServerConfig> =
        persist(readRaw().filterNot { it.id == id }).let { order(it) }

    /** Marks [id] as the single favorite; every other server is unselected. */
    fun setFavorite(id: String): List<ServerConfig> =
        persist(applyFavoriteUniqueness(readRaw(), id)).let { order(it) }

    private fun applyFavoriteUniqueness(servers: List<ServerConfig>, favoriteId: String?): List<ServerConfig> =
        servers.map { it.copy(isFavorite = it.id == favoriteId) }

    private fun order(servers: List<ServerConfig>): List<ServerConfig> =
        servers.sortedWith(compareByDescending<ServerConfig> { it.isFavorite }.thenBy { it.name.lowercase() })

    companion object {
        const val KEY = "servers.v1"
    }
}
