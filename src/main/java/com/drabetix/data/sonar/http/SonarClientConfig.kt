package com.drabetix.data.sonar.http

/**
 * Configuration immuable du client HTTP Sonarqube.
 *
 * **Authentification :**
 *  - `token` renseigné → header `Authorization: Bearer <token>`.
 *  - `basicLogin` + `basicPassword` renseignés → header `Authorization: Basic …`
 *    (identifiants utilisateur, prioritaires sur le jeton).
 *  - Les deux à `null` → anonyme.
 *
 * Le client HTTP logge au niveau INFO, sans les en-têtes.
 */
data class SonarClientConfig(
    val baseUrl: String,
    val token: String? = null,
    val basicLogin: String? = null,
    val basicPassword: String? = null,
    val requestTimeoutMillis: Long = 30_000L,
    val connectTimeoutMillis: Long = 15_000L,
    val maxRetries: Int = 2,
) {
    /**
     * Construction throws IllegalArgumentException on a blank baseUrl, so a bad URL fails here
     * rather than at the first request.
     */
    init {
        require(baseUrl.isNotBlank()) { "baseUrl must not be blank" }
    }

    /** URL normalisée : se termine toujours par `/` (requise par Ktor pour le merge). */
    val normalizedBaseUrl: String =
        if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    /**
     * Reflects the Bearer token only; Basic credentials are reported by hasBasicAuth.
     */
    val isAuthenticated: Boolean get() = !token.isNullOrBlank()
    /**
     * Only the login is tested; when this is true the factory sends Basic and ignores any token.
     */
    val hasBasicAuth: Boolean get() = !basicLogin.isNullOrBlank()
}

/** Construit une [SonarClientConfig] via le DSL [SonarClientConfigBuilder]. */
fun sonarClientConfig(block: SonarClientConfigBuilder.() -> Unit): SonarClientConfig =
    SonarClientConfigBuilder().apply(block).build()
