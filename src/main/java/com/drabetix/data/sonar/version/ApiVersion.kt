package com.drabetix.data.sonar.version

/**
 * Version d'API Sonar : selon le cas, on appelle `/api/...` (v1) ou `/api/v2/...` (v2).
 */
enum class ApiVersion(val basePath: String) {
    /** API v1 historique : `api/...` */
    V1("api/"),

    /** API v2 plus récente : `api/v2/...` */
    V2("api/v2/");
}
