/*
 * Serializable server entry; baseUrl joins the URL with the optional port.
 */
package com.drabetix.domain.server

import kotlinx.serialization.Serializable

@Serializable
data class ServerConfig(
    val id: String,
    val name: String,
    val url: String,
    val port: Int? = null,
    val detectedVersion: String? = null,
    val isFavorite: Boolean = false,
) {
    val baseUrl: String
        get() = if (port != null) "${url.trimEnd('/')}:$port" else url
}
