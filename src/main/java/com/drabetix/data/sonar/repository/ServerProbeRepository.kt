/*
 * Checks the server with two unauthenticated GET requests, one for status and identity and one for
 * the version text, and returns each as a SonarResult instead of throwing. Both methods classify
 * outcomes the same way: a non-success status, an unreadable body and a thrown request error each
 * become a different SonarError. Coroutine cancellation is always rethrown.
 */
package com.drabetix.data.sonar.repository

import com.drabetix.data.sonar.dto.SystemStatusDto
import com.drabetix.data.sonar.result.SonarError
import com.drabetix.data.sonar.result.SonarResult
import com.drabetix.data.sonar.result.httpErrorFor
import com.drabetix.data.sonar.result.throwableToError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

/**
 * Unauthenticated probes against the server: reachability/identity and version.
 */
class ServerProbeRepository(private val client: HttpClient) {

    /** `GET /api/system/status` — reachability + server identity probe. */
    suspend fun status(): SonarResult<SystemStatusDto> = try {
        val response = client.get("api/system/status")
        // Any status outside 200–299 becomes a failure built from the numeric code, and the body
        // is never read.
        if (!response.status.isSuccess()) {
            SonarResult.Failure(httpErrorFor(response.status.value))
        } else {
            // A body that cannot be decoded is reported as a parsing error, not a transport error.
            try {
                SonarResult.Success(response.body<SystemStatusDto>())
            } catch (c: CancellationException) {
                throw c
            } catch (e: Throwable) {
                SonarResult.Failure(SonarError.Parsing(e.message))
            }
        }
    } catch (c: CancellationException) {
        throw c
    } catch (t: Throwable) {
        // Any other exception from the request is mapped by throwableToError.
        SonarResult.Failure(throwableToError(t))
    }

    /** `GET /api/server/version` — the bare version string, trimmed. */
    suspend fun serverVersion(): SonarResult<String> {
        val result: SonarResult<String> = try {
            val response = client.get("api/server/version")
            if (!response.status.isSuccess()) {
                SonarResult.Failure(httpErrorFor(response.status.value))
            } else {
                try {
                    // The body is read as plain text here, so only a read failure can produce
                    // Parsing.
                    SonarResult.Success(response.body<String>())
                } catch (c: CancellationException) {
                    throw c
                } catch (e: Throwable) {
                    SonarResult.Failure(SonarError.Parsing(e.message))
                }
            }
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            SonarResult.Failure(throwableToError(t))
        }
        // The success text is trimmed, so a body of "10.4\n" yields "10.4".
        return result.map { it.trim() }
    }
}
