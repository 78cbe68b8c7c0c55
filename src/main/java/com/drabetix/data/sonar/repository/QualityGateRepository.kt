package com.drabetix.data.sonar.repository

import com.drabetix.data.sonar.dto.QualityGateStatusDto
import com.drabetix.data.sonar.result.SonarError
import com.drabetix.data.sonar.result.SonarResult
import com.drabetix.data.sonar.result.httpErrorFor
import com.drabetix.data.sonar.result.throwableToError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

/**
 * `qualitygates/project_status?projectKey=X` — the project-level quality gate verdict.
 */
class QualityGateRepository(private val client: HttpClient) {

    /**
     * Every outcome is returned as a SonarResult rather than thrown, except coroutine
     * cancellation, which both catch blocks rethrow.
     */
    suspend fun projectStatus(projectKey: String): SonarResult<QualityGateStatusDto> = try {
        val response: HttpResponse = client.get("api/qualitygates/project_status") {
            parameter("projectKey", projectKey)
        }
        // Any non-2xx status, for example 404, becomes a failure built from the numeric code
        // alone, without reading the body.
        if (!response.status.isSuccess()) {
            SonarResult.Failure(httpErrorFor(response.status.value))
        } else {
            // A body that cannot be decoded is reported as a parsing error, not a transport error.
            try {
                SonarResult.Success(response.body<QualityGateStatusDto>())
            } catch (c: CancellationException) {
                // Rethrown so that a cancellation during body decoding stops the caller's
                // coroutine instead of being reported as a parsing failure.
                throw c
            } catch (e: Throwable) {
                SonarResult.Failure(SonarError.Parsing(e.message))
            }
        }
    } catch (c: CancellationException) {
        throw c
    } catch (t: Throwable) {
        // Any other error from the request itself, such as a network failure, is mapped by
        // throwableToError.
        SonarResult.Failure(throwableToError(t))
    }
}
