/*
 * Exercises the Sonar data layer without any UI: a raw HTTP client built from sonarClientConfig,
 * the repositories that AppContainer builds from a base URL and credentials, the sonarCall
 * wrappers that turn responses and exceptions into SonarError, version parsing and API routing,
 * and LoginUseCase. Calls that need a bearer token first mint one from SonarStub over Basic auth.
 * One test runs its own JDK HttpServer to count requests and delay replies.
 */
package com.drabetix.data

import com.drabetix.MemoryStorage
import com.drabetix.data.sonar.dto.CurrentUserDto
import com.drabetix.data.sonar.dto.SystemStatusDto
import com.drabetix.data.sonar.dto.ValidateDto
import com.drabetix.data.sonar.http.SonarClientConfigBuilder
import com.drabetix.data.sonar.http.SonarHttpClientFactory
import com.drabetix.data.sonar.http.sonarClientConfig
import com.drabetix.data.sonar.repository.AuthRepository
import com.drabetix.data.sonar.repository.ServerProbeRepository
import com.drabetix.data.sonar.result.SonarError
import com.drabetix.data.sonar.result.httpErrorFor
import com.drabetix.data.sonar.result.sonarCall
import com.drabetix.data.sonar.result.sonarCallUnit
import com.drabetix.data.sonar.result.throwableToError
import com.drabetix.data.sonar.version.ApiRouter
import com.drabetix.data.sonar.version.ApiVersion
import com.drabetix.data.sonar.version.ServerVersion
import com.drabetix.data.sonar.version.SonarApi
import com.drabetix.di.AppContainer
import com.drabetix.domain.auth.LoginUseCase
import com.sun.net.httpserver.HttpServer
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SonarStub
import java.io.IOException
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLHandshakeException

/** Jobs 11–19 and 21 of JOBS.md: the public calls, made by AppContainer, against the Sonar stand-in. */
@RunWith(RobolectricTestRunner::class)
class SonarCallsTest {
    /**
     * Started when the instance is built; JUnit creates one instance per test, so each test gets a
     * fresh stub, which stop() ends afterwards.
     */
    private val stub = SonarStub.load().start()
    private val base = "http://127.0.0.1:${stub.port}"
    /**
     * MemoryStorage keeps tokens and settings in a map, so nothing reaches device storage.
     */
    private val container = AppContainer(MemoryStorage())

    @After fun stop() = stub.stop()

    /**
     * Mints a token over Basic auth; by default the password is the login followed by "-secret",
     * the pattern the stub's accounts use.
     */
    private fun token(login: String = "alice", password: String = "$login-secret") = runBlocking {
        container.authRepositoryBasic(base, login, password).generateToken("test").getOrNull()!!.token
    }

    /**
     * Builds a raw client on the stub's URL; block runs after baseUrl(base), so it can add auth,
     * retries or timeouts and can also replace the URL.
     */
    private fun client(block: SonarClientConfigBuilder.() -> Unit) =
        SonarHttpClientFactory.create(sonarClientConfig { baseUrl(base); block() })

    @Test fun clientSendsBasicOverBearerOverNothing() = runBlocking<Unit> {
        val token = token()
        suspend fun valid(block: SonarClientConfigBuilder.() -> Unit) = AuthRepository(client(block)).validate().getOrNull()!!.valid
        assertTrue(valid { bearer(token) })
        // Basic wins over bearer whatever the order of setting them: a wrong password fails
        // despite a good token, and a junk token is ignored when the password is right; a client
        // with no credentials is not valid.
        assertFalse(valid { bearer(token); basic("alice", "wrong") })
        assertTrue(valid { basic("alice", "alice-secret"); bearer("junk") })
        assertFalse(valid { })
    }

    @Test fun clientRetriesServerErrorsOnlyAndTimesOut() = runBlocking<Unit> {
        val calls = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A cached pool, so the sleeping handler doesn't hold up other requests.
            executor = Executors.newCachedThreadPool()
            // Every request is counted; version requests sleep 1 s before closing, status gets 503
            // and every other path 404.
            createContext("/") { ex ->
                calls.incrementAndGet()
                when (ex.requestURI.path) {
                    "/api/server/version" -> Thread.sleep(1_000)
                    "/api/system/status" -> ex.sendResponseHeaders(503, -1)
                    else -> ex.sendResponseHeaders(404, -1)
                }
                ex.close()
            }
            start()
        }
        try {
            val url = "http://127.0.0.1:${server.address.port}"
            // retries(1) allows one retry, so a 503 costs two requests.
            val probe = ServerProbeRepository(client { baseUrl(url); retries(1) })
            assertEquals(SonarError.ServerError(503), probe.status().errorOrNull())
            assertEquals(2, calls.getAndSet(0))
            assertEquals(SonarError.NotFound, container.qualityGateRepository(url, null).projectStatus("x").errorOrNull())
            // The 404 is not retried, so only one request is counted.
            assertEquals(1, calls.get())
            // A 200 ms request timeout against the 1 s sleep gives Timeout.
            val slow = ServerProbeRepository(client { baseUrl(url); timeouts(requestMillis = 200) })
            assertEquals(SonarError.Timeout, slow.serverVersion().errorOrNull())
        } finally {
            server.stop(0)
        }
    }

    @Test fun authGeneratesValidatesAndNamesTheUser() = runBlocking<Unit> {
        // The login names the token's owner, and the result echoes that login and the token's
        // name.
        val generated = container.authRepositoryBasic(base, "alice", "alice-secret").generateToken("ci", login = "alice").getOrNull()!!
        assertEquals("alice" to "ci", generated.login to generated.name)
        val auth = container.authRepository(base, generated.token)
        assertTrue(auth.validate().getOrNull()!!.valid)
        assertEquals("Alice Martin", auth.currentUser().getOrNull()!!.name)
        // A wrong password and an unknown token both map to Unauthorized.
        assertEquals(SonarError.Unauthorized, container.authRepositoryBasic(base, "alice", "nope").generateToken("x").errorOrNull())
        assertEquals(SonarError.Unauthorized, container.authRepository(base, "nope").currentUser().errorOrNull())
    }

    @Test fun projectsSearchFiltersPagesAndMeasures() = runBlocking<Unit> {
        val repo = container.projectsRepository(base, token())
        // BILL matches billing-web in any case and nothing else; only the two metrics asked for
        // come back.
        val hit = repo.searchProjects(query = "BILL", metricKeys = listOf("alert_status", "coverage")).getOrNull()!!
        assertEquals(listOf("billing-web"), hit.components.map { it.key })
        assertEquals(mapOf("alert_status" to "ERROR", "coverage" to "41.7"), hit.components[0].measures!!.associate { it.metric to it.value })
        // Three projects in pages of two: page 2 holds just the third, shop-api, while total still
        // counts all three.
        val page2 = repo.searchProjects(page = 2, pageSize = 2).getOrNull()!!
        assertEquals(3 to listOf("shop-api"), page2.paging.total to page2.components.map { it.key })
        assertEquals(listOf("auth-lib"), repo.searchComponents(query = "auth").getOrNull()!!.components.map { it.key })
        // With no query, all three components come back.
        assertEquals(3, repo.searchComponents().getOrNull()!!.components.size)
    }

    @Test fun measuresHistoryAndMetrics() = runBlocking<Unit> {
        val repo = container.measuresRepository(base, token())
        val measures = repo.componentMeasures("shop-api", listOf("coverage", "new_coverage")).getOrNull()!!.component.measures!!
        assertEquals("84.2", measures.single { it.metric == "coverage" }.value)
        // New-code metrics are read from period.value.
        assertEquals("91.0", measures.single { it.metric == "new_coverage" }.period!!.value)
        assertEquals(SonarError.NotFound, repo.componentMeasures("nope", listOf("coverage")).errorOrNull())
        val history = repo.searchHistory("shop-api", listOf("coverage", "bugs")).getOrNull()!!.measures
        assertEquals(listOf("80.5", "84.2"), history.single { it.metric == "coverage" }.history.map { it.value })
        val metrics = repo.metrics(page = 4, pageSize = 6).getOrNull()!!
        // Page 4 of size 6 over 20 metrics starts at index 18, so only the last two remain.
        assertEquals(20 to listOf("new_security_hotspots", "new_lines"), metrics.total to metrics.metrics.map { it.key })
    }

    @Test fun qualityGateEvaluatesEachCondition() = runBlocking<Unit> {
        val repo = container.qualityGateRepository(base, token())
        val failing = repo.projectStatus("billing-web").getOrNull()!!.projectStatus
        assertEquals("ERROR", failing.status)
        // Each condition carries its own status; here two of three failed, and the gate as a whole
        // is ERROR.
        assertEquals(listOf("ERROR", "ERROR", "OK"), failing.conditions.map { it.status })
        assertEquals("55.5", failing.conditions[0].actualValue)
        assertEquals("OK", repo.projectStatus("shop-api").getOrNull()!!.projectStatus.status)
        assertEquals(SonarError.NotFound, repo.projectStatus("nope").errorOrNull())
    }

    @Test fun favoritesAreAddedListedAndRemovedPerUser() = runBlocking<Unit> {
        val alice = container.favoritesRepository(base, token())
        assertTrue(alice.add("shop-api").isSuccess && alice.add("auth-lib").isSuccess)
        assertEquals(SonarError.NotFound, alice.add("nope").errorOrNull())
        // Search lists favourites in the order they were added.
        assertEquals(listOf("shop-api", "auth-lib"), alice.search().getOrNull()!!.favorites.map { it.key })
        assertTrue(alice.remove("shop-api").isSuccess)
        assertEquals(listOf("auth-lib"), alice.search().getOrNull()!!.favorites.map { it.key })
        // Favourites are per user: the other account sees none.
        assertEquals(0, container.favoritesRepository(base, token("bob")).search().getOrNull()!!.paging.total)
        // With no token at all, search is Unauthorized, not an empty list.
        assertEquals(SonarError.Unauthorized, container.favoritesRepository(base, null).search().errorOrNull())
    }

    @Test fun probeNeedsNoCredentials() = runBlocking<Unit> {
        val probe = container.probeRepository(base)
        // No token or password is given: the probe's status and version calls answer anyway.
        assertEquals("UP" to "10.7.0.96327", probe.status().getOrNull()!!.let { it.status to it.version })
        assertEquals("10.7.0.96327", probe.serverVersion().getOrNull())
    }

    @Test fun sonarCallMapsBodiesStatusesAndTransport() = runBlocking<Unit> {
        val anonymous = client { }
        assertEquals("UP", sonarCall<SystemStatusDto> { anonymous.get(SonarApi.SYSTEM_STATUS) }.getOrNull()!!.status)
        assertEquals(SonarError.Unauthorized, sonarCall<CurrentUserDto> { anonymous.get(SonarApi.USERS_CURRENT) }.errorOrNull())
        // The version reply can't decode as ValidateDto, which comes back as Parsing rather than
        // an exception.
        assertTrue(sonarCall<ValidateDto> { anonymous.get(SonarApi.SERVER_VERSION) }.errorOrNull() is SonarError.Parsing)
        val token = token()
        val user = client { bearer(token) }
        // sonarCallUnit reports success without any body; an unknown component maps to NotFound.
        assertTrue(sonarCallUnit { user.post(SonarApi.FAVORITES_ADD) { parameter("component", "auth-lib") } }.isSuccess)
        assertEquals(SonarError.NotFound, sonarCallUnit { user.post(SonarApi.FAVORITES_ADD) { parameter("component", "x") } }.errorOrNull())
        // With the stub stopped the connection fails, which maps to Network; the stub is started
        // again before the @After stop.
        stub.stop()
        assertTrue(sonarCall<SystemStatusDto> { anonymous.get(SonarApi.SYSTEM_STATUS) }.errorOrNull() is SonarError.Network)
        stub.start()
    }

    @Test fun errorMappingByStatusAndThrowable() {
        // 503 becomes ServerError(503), while 429, with no case of its own, falls back to
        // Http(429).
        assertEquals(
            listOf(SonarError.Unauthorized, SonarError.Forbidden, SonarError.NotFound, SonarError.ServerError(503), SonarError.Http(429)),
            listOf(401, 403, 404, 503, 429).map(::httpErrorFor),
        )
        assertEquals(SonarError.Timeout, throwableToError(HttpRequestTimeoutException("u", 1, null)))
        // SSLHandshakeException and SocketTimeoutException are both IOExceptions yet map to Tls
        // and Timeout, so those cases are matched before the general Network case.
        assertEquals(SonarError.Tls("bad cert"), throwableToError(SSLHandshakeException("bad cert")))
        assertEquals(SonarError.Timeout, throwableToError(SocketTimeoutException("read")))
        assertEquals(SonarError.Network("h"), throwableToError(UnknownHostException("h")))
        assertEquals(SonarError.Network("closed"), throwableToError(IOException("closed")))
        assertEquals(SonarError.Unknown("boom"), throwableToError(IllegalStateException("boom")))
    }

    @Test fun serverVersionParsesOrdersAndRoutes() {
        assertEquals(listOf(10, 7, 0, 96327), ServerVersion.parse("10.7.0.96327")!!.parts)
        // Surrounding spaces and text after the numbers are dropped; a leading letter or a blank
        // string gives null.
        assertEquals(listOf(10, 7, 0), ServerVersion.parse(" 10.7.0 (build 42) ")!!.parts)
        assertNull(ServerVersion.parse("v10.7"))
        assertNull(ServerVersion.parse("  "))
        // Parts compare as numbers, so 10.7 is less than 10.10; a missing part counts as 0, making
        // 10.7 equal to 10.7.0.
        assertTrue(ServerVersion.parse("10.7")!! < ServerVersion.parse("10.10")!!)
        assertEquals(0, ServerVersion.parse("10.7")!!.compareTo(ServerVersion.parse("10.7.0")!!))
        // A 2025.1 server still routes project data to V1.
        assertEquals(ApiVersion.V1, ApiRouter.projectDataApiVersion(ServerVersion.parse("2025.1")))
        assertEquals(listOf(SonarApi.SYSTEM_STATUS, SonarApi.V2_ANALYSIS_VERSION), ApiRouter.statusProbeEndpoints())
    }

    @Test fun loginSetsTheSessionAndSavesOnlyWhenRemembered() = runBlocking<Unit> {
        val login = LoginUseCase(container.tokenStore, container.session)
        // Without remember the token lives only in the session: tokenFor finds it while the store
        // doesn't have it.
        assertTrue(login.loginWithPassword("a", container.authRepositoryBasic(base, "alice", "alice-secret"), "app", remember = false).isSuccess)
        assertTrue(container.tokenFor("a") != null && !container.tokenStore.has("a"))
        val token = token("bob")
        assertTrue(login.loginWithToken("b", container.authRepository(base, token), token, remember = true).isSuccess)
        // With remember, the session and the store hold the same token.
        assertEquals(token to token, container.session.get("b") to container.tokenStore.get("b"))
        assertEquals(SonarError.Unauthorized, login.loginWithToken("c", container.authRepository(base, "bad"), "bad", true).errorOrNull())
        assertEquals(SonarError.Unauthorized, login.loginWithPassword("c", container.authRepositoryBasic(base, "bob", "x"), "app", true).errorOrNull())
        // Failed logins leave no token behind for that server.
        assertNull(container.tokenFor("c"))
    }
}
