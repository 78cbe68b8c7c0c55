package com.drabetix.data.sonar.result

/**
 * Categorized Sonar HTTP failure. Transport and non-2xx failures are mapped to one of these
 * by the [SonarResult] helpers.
 */
sealed interface SonarError {
    /** 401 — not authenticated. */
    data object Unauthorized : SonarError

    /** 403 — authenticated but not permitted. */
    data object Forbidden : SonarError

    /** 404 — the resource does not exist. */
    data object NotFound : SonarError

    /** 5xx — server-side failure. @property status the HTTP status code. */
    data class ServerError(val status: Int) : SonarError

    /** Connectivity failure — offline, DNS, connection refused. @property cause optional detail. */
    data class Network(val cause: String? = null) : SonarError

    /** The request exceeded its timeout. */
    data object Timeout : SonarError

    /** The response body could not be parsed into the expected type. @property cause parse detail. */
    data class Parsing(val cause: String? = null) : SonarError

    /** TLS / certificate failure. @property cause detail. */
    data class Tls(val cause: String? = null) : SonarError

    /** A non-2xx status not covered by the named cases above. @property status the HTTP status. */
    data class Http(val status: Int) : SonarError

    /** Anything unmapped (cause noted where known). */
    data class Unknown(val cause: String? = null) : SonarError
}
