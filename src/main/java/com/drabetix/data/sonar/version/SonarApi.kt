package com.drabetix.data.sonar.version

/**
 * Endpoints Sonar centralisés.
 *
 * Chemins relatifs, à ajouter à la `baseUrl`. Préfixe `api/` = API v1,
 * préfixe `api/v2/` = API v2.
 */
object SonarApi {
    // --- v1 -------------------------------------------------------------------
    const val SYSTEM_STATUS = "api/system/status"                  // statut du serveur (v1)
    /**
     * Paths have no leading slash and begin with ApiVersion.V1.basePath. Keep both prefixes in
     * step when adding an endpoint.
     */
    const val SERVER_VERSION = "api/server/version"                // version du serveur
    const val AUTH_VALIDATE = "api/authentication/validate"        // token valide ?
    const val USERS_CURRENT = "api/users/current"                  // utilisateur courant
    const val USER_TOKENS_GENERATE = "api/user_tokens/generate"    // génération de jeton
    const val COMPONENTS_SEARCH = "api/components/search"          // recherche de composants
    const val COMPONENTS_SEARCH_PROJECTS = "api/components/search_projects" // recherche de projets
    const val MEASURES_COMPONENT = "api/measures/component"        // mesures d'un composant
    const val MEASURES_SEARCH_HISTORY = "api/measures/search_history" // historique des mesures
    const val PROJECT_ANALYSES_SEARCH = "api/project_analyses/search" // historique des analyses
    const val QUALITY_GATE_PROJECT_STATUS = "api/qualitygates/project_status" // statut quality gate
    const val FAVORITES_SEARCH = "api/favorites/search"            // favoris
    const val FAVORITES_ADD = "api/favorites/add"                  // ajouter un favori
    const val FAVORITES_REMOVE = "api/favorites/remove"            // retirer un favori
    const val METRICS_SEARCH = "api/metrics/search"                // catalogue des métriques

    // --- v2 -------------------------------------------------------------------
    const val V2_SYSTEM_HEALTH = "api/v2/system/health"            // santé serveur (v2)
    /**
     * Only this v2 endpoint is in ApiRouter.statusProbeEndpoints, tried after SYSTEM_STATUS.
     * V2_SYSTEM_HEALTH is not probed.
     */
    const val V2_ANALYSIS_VERSION = "api/v2/analysis/version"      // version Sonar (v2)

}
