package com.drabetix.domain.auth

/**
 * Jeton de session en mémoire pour chaque serveur, modifié via [set] / [clear].
 */
class SessionHolder {
    private val tokens = mutableMapOf<String, String>()

    /**
     * One token per serverId: set replaces any earlier one, clear on an unknown id does nothing.
     */
    fun set(serverId: String, token: String) { tokens[serverId] = token }
    fun get(serverId: String): String? = tokens[serverId]
    fun clear(serverId: String) { tokens.remove(serverId) }
}
