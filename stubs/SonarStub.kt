/*
 * Stand-in for a Sonar code-quality server, which can't be had here: a small HTTP server on the
 * JDK's com.sun.net.httpserver that answers the endpoints the app calls (SonarApi), computing each
 * answer from the data file (stubs/sonar-data.json: version, users, metrics, projects with their
 * measures, history and quality-gate conditions) and from its own state (generated tokens,
 * favourites). Started by `mvn test-compile exec:exec@sonar -Dexec.port=9000`, or in-process by tests.
 */
package stubs

import com.drabetix.data.sonar.dto.ComponentDto
import com.drabetix.data.sonar.dto.ComponentMeasuresDto
import com.drabetix.data.sonar.dto.CurrentUserDto
import com.drabetix.data.sonar.dto.FavoriteDto
import com.drabetix.data.sonar.dto.FavoritesSearchDto
import com.drabetix.data.sonar.dto.HistoryPointDto
import com.drabetix.data.sonar.dto.MeasureDto
import com.drabetix.data.sonar.dto.MeasureHistoryDto
import com.drabetix.data.sonar.dto.MeasurePeriodDto
import com.drabetix.data.sonar.dto.MeasuresHistoryDto
import com.drabetix.data.sonar.dto.MetricDto
import com.drabetix.data.sonar.dto.MetricsSearchDto
import com.drabetix.data.sonar.dto.PagingDto
import com.drabetix.data.sonar.dto.ProjectStatusDto
import com.drabetix.data.sonar.dto.QualityGateConditionDto
import com.drabetix.data.sonar.dto.QualityGateStatusDto
import com.drabetix.data.sonar.dto.SearchProjectsDto
import com.drabetix.data.sonar.dto.SystemStatusDto
import com.drabetix.data.sonar.dto.UserTokenDto
import com.drabetix.data.sonar.dto.ValidateDto
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.OffsetDateTime
import java.util.Base64

/**
 * Serves a small HTTP imitation of a Sonar server on 127.0.0.1. Its answers are computed from
 * StubData decoded from a JSON file, together with in-memory tokens and per-login favourites that
 * last only while the process runs. Each request goes through handle, which decodes the query.
 * Three endpoints answer without credentials; every other endpoint first resolves the caller from
 * the Authorization header and replies 401 if there is none. Any HttpError is turned into a JSON
 * errors body carrying its status.
 */
@Serializable
data class StubData(
    val version: String,
    val users: List<StubUser>,
    val metrics: List<MetricDto>,
    val projects: List<StubProject>,
)

@Serializable
data class StubUser(val login: String, val name: String, val email: String? = null, val password: String)

@Serializable
data class StubProject(
    val key: String,
    val name: String,
    val visibility: String,
    val lastAnalysisDate: String,
    val measures: Map<String, String>,
    val newCode: Map<String, String> = emptyMap(),
    val history: Map<String, List<HistoryPointDto>> = emptyMap(),
    val gate: List<StubCondition> = emptyList(),
)

/** A quality-gate condition: the gate fails when the value is greater (GT) or less (LT) than threshold. */
@Serializable
data class StubCondition(val metric: String, val comparator: String, val threshold: String)

private class HttpError(val status: Int, message: String) : Exception(message)

class SonarStub(val data: StubData) {
    private val json = Json { explicitNulls = false; encodeDefaults = true }
    // Requests are handled one at a time on the server's dispatcher thread.
    private val tokens = mutableMapOf<String, StubUser>()
    private val favorites = mutableMapOf<String, MutableSet<String>>()
    private lateinit var server: HttpServer

    val port: Int get() = server.address.port

    /** Listens on 127.0.0.1:[port] (0 picks a free one). */
    fun start(port: Int = 0): SonarStub = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val q = query(ex)
        try {
            val path = ex.requestURI.path.trimEnd('/')
            when (path) {
                "/api/system/status" -> send(ex, SystemStatusDto("stub", data.version, "UP"))
                "/api/server/version" -> send(ex, 200, data.version, "text/plain")
                "/api/authentication/validate" -> send(ex, ValidateDto(caller(ex) != null))
                else -> {
                    val user = caller(ex) ?: throw HttpError(401, "Authentication required")
                    when (path) {
                        "/api/users/current" -> send(ex, CurrentUserDto(user.login, user.name, user.email, true))
                        "/api/user_tokens/generate" -> send(ex, generate(ex, user, q))
                        "/api/components/search_projects" -> send(ex, searchProjects(q))
                        "/api/components/search" -> send(ex, searchComponents(q))
                        "/api/measures/component" -> project(q["component"]).let { p ->
                            send(ex, ComponentMeasuresDto(component(p, keys(q["metricKeys"]))))
                        }
                        "/api/measures/search_history" -> send(ex, history(project(q["component"]), keys(q["metrics"])))
                        "/api/metrics/search" -> page(data.metrics, q).let { (_, items) ->
                            send(ex, MetricsSearchDto(items, data.metrics.size))
                        }
                        "/api/qualitygates/project_status" ->
                            send(ex, QualityGateStatusDto(gate(project(q["projectKey"]))))
                        "/api/favorites/search" -> favoritesOf(user).map(::project).let { all ->
                            val (paging, items) = page(all, q)
                            send(ex, FavoritesSearchDto(paging, items.map { FavoriteDto(it.key, it.name, "TRK") }))
                        }
                        "/api/favorites/add" -> post(ex) {
                            val key = project(q["component"]).key
                            favoritesOf(user) += key
                        }
                        "/api/favorites/remove" -> post(ex) {
                            val key = project(q["component"]).key
                            favoritesOf(user) -= key
                        }
                        else -> throw HttpError(404, "Unknown url: $path")
                    }
                }
            }
        } catch (e: HttpError) {
            send(ex, e.status, """{"errors":[{"msg":${json.encodeToString(e.message)}}]}""")
        }
    }

    /** Basic login:password, Basic token: (empty password), or Bearer token. */
    private fun caller(ex: HttpExchange): StubUser? {
        val header = ex.requestHeaders.getFirst("Authorization") ?: return null
        return when {
            header.startsWith("Bearer ") -> tokens[header.removePrefix("Bearer ")]
            header.startsWith("Basic ") -> {
                val raw = runCatching { String(Base64.getDecoder().decode(header.removePrefix("Basic "))) }
                    .getOrNull() ?: return null
                val login = raw.substringBefore(':')
                val password = raw.substringAfter(':', "")
                if (password.isEmpty()) tokens[login]
                else data.users.firstOrNull { it.login == login && it.password == password }
            }
            else -> null
        }
    }

    private fun generate(ex: HttpExchange, user: StubUser, q: Map<String, String>): UserTokenDto {
        requirePost(ex)
        val name = q["name"]?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "The 'name' parameter is missing")
        // Any login other than the caller's is refused with 403 here, whereas SonarQube lets an
        // administrator generate a token for another user.
        if (q["login"] != null && q["login"] != user.login) throw HttpError(403, "Insufficient privileges")
        val token = ByteArray(20).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens[token] = user
        return UserTokenDto(user.login, name, token, OffsetDateTime.now().toString())
    }

    private fun searchProjects(q: Map<String, String>): SearchProjectsDto {
        // Only the query = "…" clause of filter is read here; any other criteria a SonarQube
        // filter can hold, such as metric conditions, are ignored.
        val text = q["filter"]?.let { Regex("""query\s*=\s*"(.*)"""").find(it)?.groupValues?.get(1) }
        val (paging, items) = page(matching(text), q)
        return SearchProjectsDto(paging, items.map { component(it, keys(q["metricKeys"])) })
    }

    private fun searchComponents(q: Map<String, String>): SearchProjectsDto {
        if (q["qualifiers"]?.split(',')?.contains("TRK") != true) throw HttpError(400, "qualifiers must hold TRK")
        val (paging, items) = page(matching(q["q"]), q)
        return SearchProjectsDto(paging, items.map { component(it, emptyList()) })
    }

    /** Projects by name whose name or key holds [text], ignoring case. */
    private fun matching(text: String?): List<StubProject> = data.projects
        .filter { text.isNullOrBlank() || it.name.contains(text, true) || it.key.contains(text, true) }
        .sortedBy { it.name.lowercase() }

    private fun component(p: StubProject, metricKeys: List<String>) = ComponentDto(
        key = p.key,
        name = p.name,
        qualifier = "TRK",
        visibility = p.visibility,
        lastAnalysisDate = p.lastAnalysisDate,
        measures = metricKeys.mapNotNull { measure(p, it) },
    )

    private fun measure(p: StubProject, metric: String): MeasureDto? = when (metric) {
        "alert_status" -> MeasureDto(metric, gate(p).status)
        in p.newCode -> MeasureDto(metric, period = MeasurePeriodDto(index = 1, value = p.newCode[metric]))
        in p.measures -> MeasureDto(metric, p.measures[metric])
        else -> null
    }

    private fun history(p: StubProject, metrics: List<String>): MeasuresHistoryDto {
        val series = metrics.map { MeasureHistoryDto(it, p.history[it].orEmpty()) }
        // p and ps are ignored here: the stub always reports page 1 of size 100 and returns every
        // history point, while SonarQube pages the history with those parameters.
        return MeasuresHistoryDto(PagingDto(1, 100, series.maxOfOrNull { it.history.size } ?: 0), series)
    }

    /** Each condition compared with the project's value; the gate is ERROR when one fails. */
    private fun gate(p: StubProject): ProjectStatusDto {
        val conditions = p.gate.map { c ->
            val actual = p.measures[c.metric] ?: p.newCode[c.metric]
            val value = actual?.toDoubleOrNull()
            val threshold = c.threshold.toDouble()
            val failed = value != null && if (c.comparator == "GT") value > threshold else value < threshold
            QualityGateConditionDto(if (failed) "ERROR" else "OK", c.metric, c.comparator, c.threshold, actual)
        }
        return ProjectStatusDto(if (conditions.any { it.status == "ERROR" }) "ERROR" else "OK", conditions)
    }

    private fun project(key: String?): StubProject =
        data.projects.firstOrNull { it.key == key } ?: throw HttpError(404, "Component key '$key' not found")

    private fun favoritesOf(user: StubUser) = favorites.getOrPut(user.login) { linkedSetOf() }

    private fun <T> page(all: List<T>, q: Map<String, String>): Pair<PagingDto, List<T>> {
        val p = q["p"]?.toIntOrNull() ?: 1
        val ps = q["ps"]?.toIntOrNull() ?: 100
        if (p < 1 || ps < 1) throw HttpError(400, "p and ps must be positive")
        return PagingDto(p, ps, all.size) to all.drop((p - 1) * ps).take(ps)
    }

    private fun keys(csv: String?): List<String> = csv?.split(',')?.filter { it.isNotBlank() }.orEmpty()

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun requirePost(ex: HttpExchange) {
        if (ex.requestMethod != "POST") throw HttpError(405, "POST required")
    }

    private fun post(ex: HttpExchange, action: () -> Unit) {
        requirePost(ex)
        action()
        ex.sendResponseHeaders(204, -1)
    }

    private inline fun <reified T> send(ex: HttpExchange, value: T) = send(ex, 200, json.encodeToString(value))

    private fun send(ex: HttpExchange, status: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        fun load(file: File = File("stubs/sonar-data.json")): SonarStub =
            SonarStub(Json.decodeFromString(StubData.serializer(), file.readText()))
    }
}

/** `SonarStub [port] [data file]`: serves on 127.0.0.1, port 9000 by default. */
fun main(args: Array<String>) {
    val stub = SonarStub.load(File(args.getOrElse(1) { "stubs/sonar-data.json" }))
        .start(args.getOrNull(0)?.toInt() ?: 9000)
    println("Sonar stand-in on http://127.0.0.1:${stub.port}")
}
