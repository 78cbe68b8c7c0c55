/*
 * Unit tests that pin down the app's domain rules without a device: server ordering and
 * persistence in ServerStore over an in-memory storage, token and language lookup, mapping of
 * Sonar DTOs into project summaries and details, score-to-rating rounding, the navigator's back
 * stack and the localizer's coverage. Each test builds its inputs directly, calls the code under
 * test and compares the result with literal expected values, so those values also serve as a
 * specification of the rules.
 */
package com.drabetix.domain

import com.drabetix.MemoryStorage
import com.drabetix.data.sonar.dto.ComponentDto
import com.drabetix.data.sonar.dto.MeasureDto
import com.drabetix.data.sonar.dto.MeasurePeriodDto
import com.drabetix.data.sonar.dto.ProjectStatusDto
import com.drabetix.data.sonar.dto.QualityGateConditionDto
import com.drabetix.di.AppContainer
import com.drabetix.domain.project.ConditionView
import com.drabetix.domain.project.ProjectDetail
import com.drabetix.domain.project.ProjectSummary
import com.drabetix.domain.server.ServerConfig
import com.drabetix.domain.server.ServerStore
import com.drabetix.ui.i18n.Language
import com.drabetix.ui.i18n.LanguageStore
import com.drabetix.ui.i18n.Localizer
import com.drabetix.ui.i18n.StringKey
import com.drabetix.ui.nav.Navigator
import com.drabetix.ui.nav.Screen
import com.drabetix.ui.theme.Rating
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 20 and 22–24 of JOBS.md: stores, project models, navigation and labels. */
class RulesTest {
    private fun server(id: String, name: String = id, favorite: Boolean = false) =
        ServerConfig(id, name, "http://h/", 9000, isFavorite = favorite)

    @Test fun serverStoreKeepsUniqueNamesOneFavoriteAndOrder() {
        val storage = MemoryStorage()
        val store = ServerStore(storage)
        store.add(server("1", "beta"))
        store.add(server("2", "Alpha"))
        // " ALPHA " collides with "Alpha" because names are compared trimmed and ignoring case,
        // and a clash throws IllegalArgumentException rather than returning a flag.
        assertThrows(IllegalArgumentException::class.java) { store.add(server("3", " ALPHA ")) }
        // excludingId lets an edited server keep its own name: "alpha" matches server 2 itself, so
        // with 2 excluded no clash is reported.
        assertTrue(store.nameExists("alpha ") && !store.nameExists("alpha", excludingId = "2"))
        // Servers are ordered by name ignoring case, so "Alpha" comes before "beta" even though it
        // was added second.
        assertEquals(listOf("Alpha", "beta"), store.list().map { it.name })
        store.add(server("3", "gamma", favorite = true))
        // A second ServerStore over the same storage must see the same list, which shows that add
        // persists; the favourite "gamma" is listed ahead of the alphabetically sorted names.
        assertEquals(listOf("gamma", "Alpha", "beta"), ServerStore(storage).list().map { it.name })
        // setFavorite returns the new list, and only "beta" is favourite afterwards, so marking
        // one server clears the flag on "gamma".
        assertEquals(listOf("beta"), store.setFavorite("1").filter { it.isFavorite }.map { it.name })
        store.update(server("1", "bêta", favorite = true))
        assertEquals("bêta" to true, store.list()[0].let { it.name to it.isFavorite })
        store.update(server("2", "Alpha"))
        assertTrue(store.list().none { it.isFavorite })
        assertEquals(listOf("Alpha", "gamma"), store.remove("1").map { it.name })
        assertEquals("http://h:9000", store.list()[0].baseUrl)
    }

    @Test fun tokensPrefersSessionAndLanguagePrefersSavedChoice() {
        val storage = MemoryStorage()
        val container = AppContainer(storage)
        container.tokenStore.save("s", "stored")
        // The stored token is used until the session holds a token for the same server id, which
        // then takes precedence; clearing both gives null.
        assertEquals("stored", container.tokenFor("s"))
        container.session.set("s", "session")
        assertEquals("session", container.tokenFor("s"))
        container.session.clear("s")
        container.tokenStore.clear("s")
        assertNull(container.tokenFor("s"))

        val languages = LanguageStore(storage)
        assertEquals(Language.EN, languages.current())
        assertEquals(Language.FR, languages.current(systemLanguageCode = "fr"))
        assertEquals(Language.FR, languages.toggle())
        assertEquals(Language.FR, languages.current(systemLanguageCode = "en"))
        // A saved code that is not a known language falls back to English even though the system
        // language is French, so the system language applies only when nothing is saved.
        storage.putString("language.v1", "de")
        assertEquals(Language.EN, languages.current(systemLanguageCode = "fr"))
    }

    @Test fun projectSummaryReadsMeasuresAndGate() {
        fun component(visibility: String?, vararg measures: Pair<String, String>) =
            ComponentDto("k", visibility = visibility, measures = measures.map { MeasureDto(it.first, it.second) })
        val summary = ProjectSummary.from(component("public", "alert_status" to "ok", "sqale_rating" to "2.0", "coverage" to "81.5"))
        assertEquals("k", summary.name)
        // Lowercase "ok" still counts as a passed gate, "2.0" maps to rating B, and the name falls
        // back to the key "k" because no name is given.
        assertTrue(summary.isPublic && summary.qualityGatePassed == true)
        assertEquals(Rating.B to "81.5", summary.maintainabilityRating to summary.coverage)
        val failing = ProjectSummary.from(component("Public", "alert_status" to "ERROR"))
        // "Public" with a capital P is not treated as public, while "ERROR" marks the gate as
        // failed; with no alert_status at all, the gate result stays unknown (null).
        assertFalse(failing.isPublic || failing.qualityGatePassed != false)
        assertNull(ProjectSummary.from(component(null)).qualityGatePassed)
    }

    @Test fun projectDetailPrefersPeriodValuesAndKeepsFailedConditions() {
        val component = ComponentDto(
            "k", name = "Shop",
            measures = listOf(
                MeasureDto("new_coverage", "1", MeasurePeriodDto(value = "72.0")),
                MeasureDto("new_lines", "30"),
                MeasureDto("security_review_rating", "5.0"),
            ),
        )
        val status = ProjectStatusDto(
            "ERROR",
            listOf(QualityGateConditionDto("error", "new_coverage", "LT", "80", "72.0"), QualityGateConditionDto("OK", "bugs")),
        )
        val detail = ProjectDetail.from(component, status)
        // new_coverage has a plain value "1" and a period value "72.0", and the detail must report
        // 72.0; the condition with lowercase "error" is the only one kept as failed, and its
        // ConditionView holds metric, actual value, comparator and threshold in that order.
        assertEquals("Shop" to "72.0", detail.name to detail.newCode.newCoverage)
        assertEquals("30" to Rating.E, detail.newCode.newLines to detail.overall.hotspotsRating)
        assertEquals(false, detail.qualityGate.passed)
        assertEquals(listOf(ConditionView("new_coverage", "72.0", "LT", "80")), detail.qualityGate.failedConditions)
        assertNull(ProjectDetail.from(component, null).qualityGate.passed)
    }

    /**
     * Scores are rounded half to even before 1..5 is mapped to A..E: 2.5 becomes 2 (B), 3.5
     * becomes 4 (D) and 4.6 becomes 5 (E), while 0.4 rounds to 0 and 6.0 stays 6, both outside the
     * range, so they give null, as does a null score.
     */
    @Test fun ratingRoundsHalfToEvenWithinOneToFive() {
        assertEquals(
            listOf(Rating.A, Rating.B, Rating.D, Rating.E, null, null, null),
            listOf(1.0, 2.5, 3.5, 4.6, 0.4, 6.0, null).map(Rating::fromScore),
        )
    }

    /**
     * pop on a fresh navigator returns false instead of emptying the stack; replaceAll and
     * popToRoot both leave exactly one screen, the one passed in, whatever was pushed before.
     */
    @Test fun navigatorNeverEmptiesItsStack() {
        val nav = Navigator()
        assertFalse(nav.pop())
        nav.push(Screen.ServerList)
        nav.push(Screen.Login("s"))
        assertTrue(nav.canGoBack && nav.pop())
        assertEquals(Screen.ServerList, nav.current)
        nav.push(Screen.ProjectList("s"))
        nav.replaceAll(Screen.ServerList)
        assertEquals(listOf(Screen.ServerList), nav.stack.value)
        nav.push(Screen.ProjectDetail("s", "k"))
        nav.popToRoot(Screen.Splash)
        assertEquals(listOf(Screen.Splash), nav.stack.value)
    }

    @Test fun localizerTranslatesEveryKeyAndLanguageFallsBackToEnglish() {
        assertEquals("Serveurs" to "Servers", Localizer(Language.FR)[StringKey.SERVERS_TITLE] to Localizer(Language.EN)[StringKey.SERVERS_TITLE])
        for (language in Language.entries) {
            // No key in any language may come back as its own enum name; the test only requires
            // that output to be absent, so this check catches an untranslated key.
            assertTrue(StringKey.entries.none { Localizer(language)[it] == it.name })
        }
        // fromCode ignores case ("FR"), and an unknown code or null gives English.
        assertEquals(listOf(Language.FR, Language.EN, Language.EN), listOf("FR", "de", null).map(Language::fromCode))
        assertEquals(Language.EN, Language.FR.toggled())
    }
}
