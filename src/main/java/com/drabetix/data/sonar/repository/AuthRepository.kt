/*
 * Calls three authentication-related HTTP endpoints through one shared Ktor client and returns
 * each outcome as a SonarResult instead of letting exceptions escape. Each method takes the same
 * path: send the request, turn a non-2xx status into an error via httpErrorFor, and otherwise
 * decode the body into its DTO. Coroutine cancellation is rethrown at both levels, so the caller's
 * scope stops normally instead of receiving a failure value. The methods share no state besides
 * the client and can be called in any order.
 */
package com.drabetix.data.sonar.repository

import com.drabetix.data.sonar.dto.CurrentUserDto
import com.drabetix.data.sonar.dto.UserTokenDto
import com.drabetix.data.sonar.dto.ValidateDto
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

// Body decoding failures are reported as parsing errors; any other failure goes through throwableToError.
public class AuthRepository(private val client: HttpClient) {

    public suspend fun validate(): SonarResult<ValidateDto> =
        try {
            // The relative path relies on the client supplying the server's base URL.
            val response = client.get("api/authentication/validate")
            // The status is checked before decoding, so an error response such as a 401 is never
            // parsed as ValidateDto.
            if (!response.status.isSuccess()) {
                SonarResult.Failure(httpErrorFor(response.status.value))
            } else {
                try {
                    SonarResult.Success(response.body<ValidateDto>())
                } catch (c: CancellationException) {
                    throw c
                } catch (t: Throwable) {
                    SonarResult.Failure(SonarError.Parsing(t.message))
                }
            }
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            SonarResult.Failure(throwableToError(t))
        }

    public suspend fun generateToken(name: String, login: String? = null): SonarResult<UserTokenDto> =
        try {
            val response = client.post("api/user_tokens/generate") {
                parameter("name", name)
                // The login parameter is sent only when non-null, so with the default only name is
                // added, for example name=ci.
                login?.let { parameter("login", it) }
            }
            if (!response.status.isSuccess()) {
                SonarResult.Failure(httpErrorFor(response.status.value))
            } else {
                try {
                    SonarResult.Success(response.body<UserTokenDto>())
                } catch (c: CancellationException) {
                    throw c
                } catch (t: Throwable) {
                    SonarResult.Failure(SonarError.Parsing(t.message))
                }
            }
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            SonarResult.Failure(throwableToError(t))
        }

    public suspend fun currentUser(): SonarResult<CurrentUserDto> =
        try {
            val response = client.get("api/users/current")
            // As in validate, a 403 becomes Failure(httpErrorFor(403)) without the body being
            // read.
            if (!response.status.isSuccess()) {
                SonarResult.Failure(httpErrorFor(response.status.value))
            } else {
                try {
                    SonarResult.Success(response.body<CurrentUserDto>())
                } catch (c: CancellationException) {
                    throw c
                } catch (t: Throwable) {
                    SonarResult.Failure(SonarError.Parsing(t.message))
                }
            }
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            SonarResult.Failure(throwableToError(t))
        }
}
