package com.drabetix.data.sonar.result

import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

/**
 * Maps a non-successful HTTP [status] to the closest [SonarError]:
 * 401 → [SonarError.Unauthorized], 403 → [SonarError.Forbidden], 404 → [SonarError.NotFound],
 * 5xx → [SonarError.ServerError], otherwise → [SonarError.Http].
 */
@PublishedApi
internal fun httpErrorFor(status: Int): SonarError = when (status) {
    // E.g. 503 becomes ServerError(503) and 429 becomes Http(429).
    401 -> SonarError.Unauthorized
    403 -> SonarError.Forbidden
    404 -> SonarError.NotFound
    in 500..599 -> SonarError.ServerError(status)
    else -> SonarError.Http(status)
}

/**
 * Best-effort client-side mapping of a thrown [Throwable] to a [SonarError], based on the
 * exception type and a heuristic over its class name and message.
 *
 * Cancellation MUST be rethrown by the callers ([sonarCall] / [sonarCallUnit]) and is never handled here.
 */
@PublishedApi
internal fun throwableToError(t: Throwable): SonarError {
    // This is matched by type before the text heuristic, so a Ktor timeout is always Timeout,
    // whatever its message says.
    if (t is HttpRequestTimeoutException) return SonarError.Timeout

    // Messages may be null, so the class name is probed too; a null message appears as the text
    // "null".
    val probe = "${t::class.simpleName} ${t.message}".lowercase()
    return when {
        // Branches are tried in order, so text matching both a TLS and a network keyword maps to
        // Tls.
        listOf("ssl", "certificate", "trust", "handshake", "x509").any { probe.contains(it) } ->
            SonarError.Tls(t.message)
        listOf("timeout", "timed out").any { probe.contains(it) } ->
            SonarError.Timeout
        listOf("unknownhost", "connect", "network", "unreachable", "socket", "ioexception").any { probe.contains(it) } ->
            SonarError.Network(t.message)
        else ->
            SonarError.Unknown(t.message)
    }
}

/**
 * Runs the given Sonar HTTP [request] and wraps the outcome in a [SonarResult]: a 2xx response body
 * is parsed into [T]; non-2xx statuses, parse failures and transport failures are mapped to a
 * [SonarError].
 *
 * Cancellation is always rethrown.
 */
suspend inline fun <reified T> sonarCall(request: () -> HttpResponse): SonarResult<T> =
    try {
        val response = request()
        if (response.status.isSuccess()) {
            try {
                SonarResult.Success(response.body<T>())
            } catch (c: CancellationException) {
                // Rethrown here because the Throwable catch below would otherwise report
                // cancellation as Parsing.
                throw c
            } catch (e: Throwable) {
                // Any failure while reading the body, transport errors included, becomes Parsing
                // rather than a throwableToError category.
                SonarResult.Failure(SonarError.Parsing(e.message))
            }
        } else {
            SonarResult.Failure(httpErrorFor(response.status.value))
        }
    } catch (c: CancellationException) {
        throw c
    } catch (t: Throwable) {
        SonarResult.Failure(throwableToError(t))
    }

/**
 * Unit-returning variant of [sonarCall] for endpoints whose response body is ignored.
 * Same error mapping and cancellation rules.
 */
suspend inline fun sonarCallUnit(request: () -> HttpResponse): SonarResult<Unit> =
    try {
        val response = request()
        if (response.status.isSuccess()) SonarResult.Success(Unit)
        else SonarResult.Failure(httpErrorFor(response.status.value))
    } catch (c: CancellationException) {
        throw c
    } catch (t: Throwable) {
        SonarResult.Failure(throwableToError(t))
    }
