/*
 * Builds its stores once, from the single SecureStorage given at construction, and keeps an
 * in-memory session beside them. Repository factories call SonarHttpClientFactory.create on every
 * call, so each repository gets its own client. The probe client is set up with a base URL only,
 * the Basic factory with a login and password, and all the others with a bearer token passed in by
 * the caller. tokenFor resolves that token from the session first, then from stored tokens.
 */
package com.drabetix.di

import com.drabetix.data.security.BiometricAuthenticator
import com.drabetix.data.security.NoopBiometricAuthenticator
import com.drabetix.data.sonar.http.SonarHttpClientFactory
import com.drabetix.data.sonar.http.sonarClientConfig
import com.drabetix.data.sonar.repository.AuthRepository
import com.drabetix.data.sonar.repository.FavoritesRepository
import com.drabetix.data.sonar.repository.MeasuresRepository
import com.drabetix.data.sonar.repository.ProjectsRepository
import com.drabetix.data.sonar.repository.QualityGateRepository
import com.drabetix.data.sonar.repository.ServerProbeRepository
import com.drabetix.data.storage.SecureStorage
import com.drabetix.domain.auth.SessionHolder
import com.drabetix.domain.server.ServerStore
import com.drabetix.domain.server.TokenStore
import com.drabetix.ui.i18n.LanguageStore

import io.ktor.client.HttpClient

/**
 * Conteneur DI léger, sans framework.
 *
 * Chaque fabrique de dépôt crée un NOUVEAU client HTTP à chaque appel.
 */
class AppContainer(
    secureStorage: SecureStorage,
    val biometric: BiometricAuthenticator = NoopBiometricAuthenticator(),
) {
    val serverStore = ServerStore(secureStorage)
    val tokenStore = TokenStore(secureStorage)
    val languageStore = LanguageStore(secureStorage)
    /**
     * Memory-only holder; tokenFor checks it before tokenStore, so a session token shadows a
     * stored one for the same serverId.
     */
    val session = SessionHolder()

    /** Jeton effectif d'un serveur : mémoire (session) en priorité, sinon stockage chiffré. */
    fun tokenFor(serverId: String): String? = session.get(serverId) ?: tokenStore.get(serverId)

    /**
     * Configured with baseUrl alone, without bearer or basic credentials.
     */
    fun probeRepository(baseUrl: String) =
        ServerProbeRepository(SonarHttpClientFactory.create(sonarClientConfig { this.baseUrl(baseUrl) }))

    /** Auth par jeton (auth Bearer). */
    fun authRepository(baseUrl: String, token: String?) = AuthRepository(client(baseUrl, token))

    /** Auth par identifiant ([login] + mot de passe) : crée un repo en Basic, générique. */
    fun authRepositoryBasic(baseUrl: String, login: String, password: String) =
        AuthRepository(
            SonarHttpClientFactory.create(
                sonarClientConfig { baseUrl(baseUrl); basic(login, password) },
            ),
        )

    /**
     * Each call creates a fresh client, so two repositories never share one.
     */
    fun projectsRepository(baseUrl: String, token: String?) = ProjectsRepository(client(baseUrl, token))
    fun measuresRepository(baseUrl: String, token: String?) = MeasuresRepository(client(baseUrl, token))
    fun qualityGateRepository(baseUrl: String, token: String?) = QualityGateRepository(client(baseUrl, token))
    fun favoritesRepository(baseUrl: String, token: String?) = FavoritesRepository(client(baseUrl, token))

    /**
     * Shared by every bearer factory; authRepositoryBasic builds its own config with basic
     * instead.
     */
    private fun client(baseUrl: String, token: String?): HttpClient =
        SonarHttpClientFactory.create(sonarClientConfig { baseUrl(baseUrl); bearer(token) })
}
