package com.drabetix.domain.auth

import com.drabetix.data.sonar.repository.AuthRepository
import com.drabetix.data.sonar.result.SonarError
import com.drabetix.data.sonar.result.SonarResult
import com.drabetix.domain.server.TokenStore

/**
 * Cas d'usage de connexion : passe par validate / generateToken,
 * puis installe la session. La persistance du token n'a lieu qu'avec « rester connecté ».
 */
class LoginUseCase(
    private val tokenStore: TokenStore,
    private val session: SessionHolder,
) {
    /** Connexion par identifiants : génère un token sur [serverId] et l'applique. */
    suspend fun loginWithPassword(
        serverId: String,
        auth: AuthRepository,
        tokenName: String,
        remember: Boolean,
    ): SonarResult<Unit> = auth.generateToken(tokenName).map { dto ->
        session.set(serverId, dto.token)
        // The session is set even when remember is false; the token then lives only in memory.
        if (remember) tokenStore.save(serverId, dto.token)
    }

    /** Connexion par jeton : valide le jeton sur [serverId] puis l'applique. */
    suspend fun loginWithToken(
        serverId: String,
        auth: AuthRepository,
        token: String,
        remember: Boolean,
    ): SonarResult<Unit> = when (val v = auth.validate()) {
        is SonarResult.Success ->
            if (v.value.valid) {
                // Reached only when validate succeeds and reports valid, so neither session nor
                // store receives a rejected token.
                session.set(serverId, token)
                if (remember) tokenStore.save(serverId, token)
                SonarResult.Success(Unit)
            } else {
                // A successful call reporting invalid becomes Unauthorized; call failures are
                // returned unchanged.
                SonarResult.Failure(SonarError.Unauthorized)
            }
        is SonarResult.Failure -> v
    }
}
