/*
 * Collects settings through chainable setters, each returning the builder via apply, and build()
 * hands them to the SonarClientConfig constructor. baseUrl starts empty, so build() fails the
 * constructor's require unless baseUrl() is called first.
 */
package com.drabetix.data.sonar.http

class SonarClientConfigBuilder {
    private var baseUrl: String = ""
    private var token: String? = null
    private var basicLogin: String? = null
    private var basicPassword: String? = null
    private var requestTimeoutMillis: Long = 30_000L
    private var connectTimeoutMillis: Long = 15_000L
    private var maxRetries: Int = 2

    fun baseUrl(value: String) = apply { baseUrl = value }

    /** Auth par jeton Bearer (Basic reste prioritaire si les deux sont fournis). */
    fun bearer(value: String?) = apply { token = value?.takeIf { it.isNotBlank() } }

    /** Auth Basic (login + mot de passe). */
    fun basic(login: String, password: String) = apply {
        basicLogin = login
        basicPassword = password
    }

    /**
     * An omitted argument keeps the stored value: timeouts(connectMillis = 5_000) leaves the
     * request timeout at 30_000.
     */
    fun timeouts(requestMillis: Long = requestTimeoutMillis, connectMillis: Long = connectTimeoutMillis) = apply {
        requestTimeoutMillis = requestMillis
        connectTimeoutMillis = connectMillis
    }

    /**
     * Negative counts are clamped, so retries(-3) stores 0.
     */
    fun retries(count: Int) = apply { maxRetries = count.coerceAtLeast(0) }

    fun build(): SonarClientConfig = SonarClientConfig(
        baseUrl = baseUrl,
        token = token,
        basicLogin = basicLogin,
        basicPassword = basicPassword,
        requestTimeoutMillis = requestTimeoutMillis,
        connectTimeoutMillis = connectTimeoutMillis,
        maxRetries = maxRetries,
    )
}
