/*
 * Wraps two SonarQube component searches in coroutine-friendly calls that return a SonarResult
 * instead of throwing. Each method builds a GET from paging and optional filter parameters on the
 * shared client, then sorts the outcome into three branches: a non-2xx status becomes an HTTP
 * error by code, a 2xx body that fails to decode becomes a Parsing error, and any other throwable
 * is mapped by throwableToError. Cancellation is rethrown in both layers so coroutine cancellation
 * still propagates.
 */
package com.drabetix.data.sonar.repository

import com.drabetix.data.sonar.dto.ComponentSearchDto
import com.drabetix.data.sonar.dto.SearchProjectsDto
import com.drabetix.data.sonar.result.SonarError
import com.drabetix.data.sonar.result.SonarResult
import com.drabetix.data.sonar.result.httpErrorFor
import com.drabetix.data.sonar.result.throwableToError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

/**
 * Project search against the SonarQube component endpoints.
 */
class ProjectsRepository(private val client: HttpClient) {

    /**
     * `GET /api/components/search_projects`.
     *
     * A non-blank [query] is sent as a `query = "..."` filter; non-empty [metricKeys]
     * are sent comma-separated.
     */
    suspend fun searchProjects(
        page: Int = 1,
        pageSize: Int = 50,
        query: String? = null,
        metricKeys: List<String> = emptyList()
    ): SonarResult<SearchProjectsDto> = try {
        val response = client.get {
            url("api/components/search_projects")
            parameter("p", page)
            parameter("ps", pageSize)
            // The query is put inside quotes as written, so "abc" yields filter=query = "abc".
            if (!query.isNullOrBlank()) parameter("filter", "query = \"$query\"")
            // For example, listOf("bugs", "coverage") is sent as metricKeys=bugs,coverage.
            if (metricKeys.isNotEmpty()) parameter("metricKeys", metricKeys.joinToString(","))
        }
        // A non-success status is turned into a failure by its numeric code, and the body is never
        // read.
        if (!response.status.isSuccess()) {
            SonarResult.Failure(httpErrorFor(response.status.value))
        } else {
            // This inner catch gives decoding errors their own Parsing error, so they never reach
            // throwableToError.
            try {
                SonarResult.Success(response.body<SearchProjectsDto>())
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                SonarResult.Failure(SonarError.Parsing(t.message))
            }
        }
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation from being reported as an ordinary failure.
        throw e
    } catch (t: Throwable) {
        SonarResult.Failure(throwableToError(t))
    }

    /**
     * `GET /api/components/search?qualifiers=TRK`, with a non-blank [query] sent as `q`.
     */
    suspend fun searchComponents(
        page: Int = 1,
        pageSize: Int = 50,
        query: String? = null
    ): SonarResult<ComponentSearchDto> = try {
        val response = client.get {
            url("api/components/search")
            // Only TRK components are requested, whatever the query is.
            parameter("qualifiers", "TRK")
            parameter("p", page)
            parameter("ps", pageSize)
            // A null or blank query omits q, so the search is limited only by qualifier and
            // paging.
            if (!query.isNullOrBlank()) parameter("q", query)
        }
        if (!response.status.isSuccess()) {
            SonarResult.Failure(httpErrorFor(response.status.value))
        } else {
            try {
                SonarResult.Success(response.body<ComponentSearchDto>())
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                SonarResult.Failure(SonarError.Parsing(t.message))
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        SonarResult.Failure(throwableToError(t))
    }
}
