package com.drabetix.data.sonar.version

/**
 * Routeur central : décide quelles API utiliser selon la version du serveur.
 *
 * Pour l'instant, les données projet passent par l'API v1 ; le choix de l'API v2
 * reste isolé dans [useV2ForProjectData].
 */
object ApiRouter {

    /**
     * API à utiliser pour les données projet (mesures, gate, analyses…).
     */
    fun projectDataApiVersion(serverVersion: ServerVersion?): ApiVersion =
        if (useV2ForProjectData(serverVersion)) ApiVersion.V2 else ApiVersion.V1

    /**
     * Endpoints candidats pour découvrir/valider un serveur, tentés dans l'ordre :
     * d'abord l'API v1, puis l'API v2 en repli.
     */
    fun statusProbeEndpoints(): List<String> = listOf(
        SonarApi.SYSTEM_STATUS,        // v1
        SonarApi.V2_ANALYSIS_VERSION,  // v2 (repli)
    )

    /**
     * Indique s'il faut privilégier l'API v2 pour les endpoints projet.
     * Toujours faux pour l'instant.
     */
    fun useV2ForProjectData(serverVersion: ServerVersion?): Boolean = false
}
