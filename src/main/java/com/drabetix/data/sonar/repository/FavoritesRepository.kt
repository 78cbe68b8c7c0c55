/*
 * Wraps three favorites endpoints of a remote HTTP API over a shared Ktor client, returning each
 * outcome as a SonarResult instead of letting exceptions escape. Each method sends one request to
 * a relative path. A non-2xx status is mapped through httpErrorFor, and any other throwable
 * through throwableToError. CancellationException is rethrown so coroutine cancellation still
 * propagates. Only search reads a response body.
 */
package com.drabetix.data.sonar.repository

import com.drabetix.data.sonar.dto.FavoritesSearchDto
import com.drabetix.data.sonar.result.SonarError
import com.drabetix.data.sonar.result.SonarResult
import com.drabetix.data.sonar.result.httpErrorFor
import com.drabetix.data.sonar.result.throwableToError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

/**
 * Favorites management: search, add, remove.
 */
class FavoritesRepository(private val client: HttpClient) {

    /**
     * Page and page size go out as the "p" and "ps" query parameters, and the defaults request
     * page 1 with 100 entries.
     */
    suspend fun search(page: Int = 1, pageSize: Int = 100): SonarResult<FavoritesSearchDto> {
        return try {
            val resp = client.get("api/favorites/search") {
                parameter("p", page)
                parameter("ps", pageSize)
            }
            if (resp.status.isSuccess()) {
                // Decoding has its own try, so a malformed body becomes a Parsing error carrying
                // the exception message rather than a transport error.
                try { SonarResult.Success(resp.body<FavoritesSearchDto>()) }
                catch (e: CancellationException) { throw e }
                catch (e: Throwable) { SonarResult.Failure(SonarError.Parsing(e.message)) }
            } else SonarResult.Failure(httpErrorFor(resp.status.value))
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            SonarResult.Failure(throwableToError(t))
        }
    }

    suspend fun add(componentKey: String?): SonarResult<Unit> {
        return try {
            // Ktor's parameter skips null values, so a null componentKey sends the request without
            // a component parameter.
            val resp = client.post("api/favorites/add") { parameter("component", componentKey) }
            if (resp.status.isSuccess()) SonarResult.Success(Unit)
            else SonarResult.Failure(httpErrorFor(resp.status.value))
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            SonarResult.Failure(throwableToError(t))
        }
    }

    suspend fun remove(componentKey: String?): SonarResult<Unit> {
        return try {
            val resp = client.post("api/favorites/remove") { parameter("component", componentKey) }
            // Any 2xx status counts as success, and the response body is never read.
            if (resp.status.isSuccess()) SonarResult.Success(Unit)
            else SonarResult.Failure(httpErrorFor(resp.status.value))
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            SonarResult.Failure(throwableToError(t))
        }
    }
}
