package com.drabetix.data.sonar.http

import com.drabetix.data.sonar.sonarJson
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.encodeBase64

/**
 * Fabrique du [HttpClient] Ktor par défaut pour le connecteur Sonarqube.
 *
 * Pile installée :
 *  - `ContentNegotiation` JSON tolérante ([sonarJson]) ;
 *  - `HttpTimeout` (requête + connexion) ;
 *  - `HttpRequestRetry` : 5xx, backoff exponentiel, [SonarClientConfig.maxRetries] essais ;
 *  - `Logging` niveau INFO ;
 *  - `DefaultRequest` : `baseUrl` + en-tête `Authorization` (Basic ou Bearer).
 */
object SonarHttpClientFactory {

    /**
     * @param config configuration normalisée (URL, auth, timeouts, retries).
     * @param engine moteur à injecter — `null` ⇒ moteur par défaut de la plateforme.
     */
    fun create(config: SonarClientConfig, engine: HttpClientEngine? = null): HttpClient {
        // Built once so the injected-engine and default-engine paths get the same plugins.
        val block: HttpClientConfig<*>.() -> Unit = {
            expectSuccess = false // les statuts d'erreur ne lèvent pas d'exception ici

            install(ContentNegotiation) { json(sonarJson) }

            install(HttpTimeout) {
                requestTimeoutMillis = config.requestTimeoutMillis
                connectTimeoutMillis = config.connectTimeoutMillis
            }

            install(HttpRequestRetry) {
                // Only 5xx responses and failures are retried. 4xx responses come straight back
                // because expectSuccess is false.
                retryOnServerErrors(maxRetries = config.maxRetries)
                // Ktor's defaults make the wait roughly 2 s, then 4 s, plus random jitter.
                exponentialDelay()
            }

            install(Logging) {
                // INFO logs the method, URL and status but not headers, so the Authorization value
                // stays out of the logs.
                level = LogLevel.INFO
            }

            install(DefaultRequest) {
                // The trailing slash makes relative request paths append to the base path instead
                // of replacing its last segment.
                url.takeFrom(config.normalizedBaseUrl)
                // Basic (utilisateur) s'il est renseigné, sinon Bearer (jeton).
                if (config.hasBasicAuth) {
                    val raw = "${config.basicLogin}:${config.basicPassword}"
                    header(HttpHeaders.Authorization, "Basic ${raw.encodeBase64()}")
                } else if (config.token != null) {
                    header(HttpHeaders.Authorization, "Bearer ${config.token}")
                }
            }
        }
        // A null engine lets Ktor pick the platform's default engine.
        return if (engine != null) HttpClient(engine, block) else HttpClient(block)
    }
}
