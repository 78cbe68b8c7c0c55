/*
 * Wraps three Sonar HTTP GET calls (component measures, measure history and the metrics catalog)
 * on one shared client, and turns each outcome into a SonarResult instead of throwing. Every
 * method follows the same path: send the request with query parameters, map a non-2xx status
 * through httpErrorFor, decode the body into its DTO, and report a decode failure as
 * SonarError.Parsing. Any other throwable goes through throwableToError. CancellationException is
 * rethrown at both levels so coroutine cancellation still propagates. The class holds no state
 * besides the client, so the calls need no particular order.
 */
package com.drabetix.data.sonar.repository

import com.drabetix.data.sonar.dto.ComponentMeasuresDto
import com.drabetix.data.sonar.dto.MeasuresHistoryDto
import com.drabetix.data.sonar.dto.MetricsSearchDto
import com.drabetix.data.sonar.result.SonarError
import com.drabetix.data.sonar.result.SonarResult
import com.drabetix.data.sonar.result.httpErrorFor
import com.drabetix.data.sonar.result.throwableToError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

/**
 * Sonar measures + metrics catalog calls. `CancellationException` is
 * rethrown; other failures are returned as [SonarResult.Failure].
 */
public class MeasuresRepository(
    private val client: HttpClient,
) {

    /**
     * `GET /api/measures/component?component=<key>&metricKeys=<csv>`.
     */
    public suspend fun componentMeasures(
        componentKey: String,
        metricKeys: List<String>,
    ): SonarResult<ComponentMeasuresDto> {
        // The outer try covers failures from sending the request itself, such as connection or
        // timeout errors.
        try {
            val response = client.get("api/measures/component") {
                parameter("component", componentKey)
                // Keys are sent as one comma-separated value, so listOf("coverage", "bugs")
                // becomes "coverage,bugs".
                parameter("metricKeys", metricKeys.joinToString(","))
            }
            // A failing status returns before the body is read, and the numeric code (for example
            // 404) picks the error.
            if (!response.status.isSuccess()) {
                return SonarResult.Failure(httpErrorFor(response.status.value))
            }
            // Body decoding failures are reported as parsing errors.
            return try {
                SonarResult.Success(response.body<ComponentMeasuresDto>())
            } catch (c: CancellationException) {
                throw c
            } catch (e: Throwable) {
                SonarResult.Failure(SonarError.Parsing(e.message))
            }
        } catch (c: CancellationException) {
            // Rethrown for the same reason as the inner clause, so cancellation during the request
            // is not turned into a result.
            throw c
        } catch (t: Throwable) {
            return SonarResult.Failure(throwableToError(t))
        }
    }

    /**
     * `GET /api/measures/search_history?component=<key>&metrics=<csv>` —
     * one round-trip for N metrics.
     */
    public suspend fun searchHistory(
        componentKey: String,
        metricKeys: List<String>,
    ): SonarResult<MeasuresHistoryDto> {
        try {
            val response = client.get("api/measures/search_history") {
                parameter("component", componentKey)
                // This endpoint names the parameter "metrics", not "metricKeys" as
                // componentMeasures does.
                parameter("metrics", metricKeys.joinToString(","))
            }
            if (!response.status.isSuccess()) {
                return SonarResult.Failure(httpErrorFor(response.status.value))
            }
            // Body decoding failures are reported as parsing errors.
            return try {
                SonarResult.Success(response.body<MeasuresHistoryDto>())
            } catch (c: CancellationException) {
                throw c
            } catch (e: Throwable) {
                SonarResult.Failure(SonarError.Parsing(e.message))
            }
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            return SonarResult.Failure(throwableToError(t))
        }
    }

    /**
     * `GET /api/metrics/search` — the catalog of metrics available on this
     * server. Page size defaults to 500.
     */
    public suspend fun metrics(page: Int = 1, pageSize: Int = 500): SonarResult<MetricsSearchDto> {
        try {
            val response = client.get("api/metrics/search") {
                // "p" is the page number and "ps" the page size, so the defaults ask for the first
                // page of at most 500 metrics.
                parameter("p", page)
                parameter("ps", pageSize)
            }
            if (!response.status.isSuccess()) {
                return SonarResult.Failure(httpErrorFor(response.status.value))
            }
            // Body decoding failures are reported as parsing errors.
            return try {
                SonarResult.Success(response.body<MetricsSearchDto>())
            } catch (c: CancellationException) {
                throw c
            } catch (e: Throwable) {
                SonarResult.Failure(SonarError.Parsing(e.message))
            }
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            return SonarResult.Failure(throwableToError(t))
        }
    }
}
