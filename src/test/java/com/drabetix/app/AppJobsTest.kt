/*
 * Drives MainActivity under Robolectric through a Compose rule, finding nodes by their visible
 * text and tapping them as a user would, while SonarStub serves HTTP on a local port. Tests seed
 * servers by writing to the activity's own SharedPreferences through ServerStore, then recreate
 * the activity so its screens read them, and advance the main clock past the splash. Results of
 * network calls are awaited by polling for text, because those calls finish off the UI thread.
 */
package com.drabetix.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.drabetix.data.storage.AndroidSecureStorage
import com.drabetix.di.AppContainer
import com.drabetix.domain.server.ServerConfig
import com.drabetix.domain.server.ServerStore
import com.drabetix.domain.server.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SonarStub
import java.net.ServerSocket

/** Jobs 1–10 of JOBS.md: MainActivity with its real AppContainer against the Sonar stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A var, so a test can swap in a stub with other data or on a reused port; stopStub then stops
     * whichever instance is current.
     */
    private var stub = SonarStub.load()
    private val version = "10.7.0.96327"

    @Before fun startStub() { stub.start() }
    @After fun stopStub() = stub.stop()

    /**
     * A getter rather than a field: rule.activity exists only once the rule has launched, and each
     * read wraps the current application context.
     */
    private val storage get() = AndroidSecureStorage(rule.activity.applicationContext)
    private val store get() = ServerStore(storage)
    /**
     * The name doubles as the id, so calls such as setFavorite(name) can address the server; its
     * base URL, shown on the card, carries the stub's port.
     */
    private fun server(name: String) = ServerConfig(id = name, name = name, url = "http://127.0.0.1", port = stub.port)
    /**
     * The unmerged tree lets text inside a merged node, such as a button's label, be found on its
     * own.
     */
    private fun text(t: String) = rule.onNodeWithText(t, useUnmergedTree = true)
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * Text fields are excluded, so a field whose text holds the same word as the label isn't
     * picked; index picks among equal labels in tree order, for example the second Delete.
     */
    private fun button(label: String, index: Int = 0) =
        rule.onAllNodes(hasClickAction() and !hasSetTextAction() and hasText(label))[index]
    /**
     * The top edge in root coordinates, used to assert list order: a smaller value is higher on
     * screen.
     */
    private fun top(t: String) = text(t).fetchSemanticsNode().boundsInRoot.top
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
    /**
     * Substring match, so text inside a longer message counts; 15 s leaves time for real socket
     * calls.
     */
    private fun waitFor(t: String) = rule.waitUntil(15_000) {
        rule.onAllNodesWithText(useUnmergedTree = true, text = t, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** A new activity over the same storage, past its splash. */
    private fun restart(vararg servers: String) {
        // Servers are written before recreate, so the new activity lists them; called with no
        // names it only restarts.
        servers.forEach { store.add(server(it)) }
        rule.activityRule.scenario.recreate()
        rule.mainClock.advanceTimeBy(1_100)
    }

    /**
     * Taps Check, waits until the probed version appears, and returns the Add button for the
     * caller to assert on.
     */
    private fun check(): SemanticsNodeInteraction {
        button("Check").performClick()
        waitFor(version)
        return button("Add")
    }

    /**
     * The defaults are a login the stub accepts; performTextInput appends, so both fields must
     * start empty.
     */
    private fun login(user: String = "alice", password: String = "alice-secret") {
        field("Login").performTextInput(user)
        field("Password").performTextInput(password)
        button("Login").performClick()
    }

    @Test fun launchShowsSplashThenEmptyServerList() {
        // With the clock stopped, the splash stays up long enough to be checked before time is
        // advanced past it.
        rule.mainClock.autoAdvance = false
        rule.activityRule.scenario.recreate()
        text("v0.1.0").assertExists()
        rule.mainClock.advanceTimeBy(1_100)
        text("v0.1.0").assertDoesNotExist()
        text("Servers").assertExists()
        text("No server yet. Add your first one.").assertExists()
    }

    @Test fun serverListOrdersAndActsOnStoredServers() {
        // Names go in unsorted and in mixed case; the expected order after the favourite is alpha,
        // then Mid, which case-sensitive order would reverse, since 'M' sorts before 'a'.
        restart("Zeta", "alpha", "Mid")
        // The favourite is set behind the activity's back, so another restart is needed for the
        // list to show it.
        store.setFavorite("Zeta")
        restart()
        assertTrue(top("Zeta") < top("alpha") && top("alpha") < top("Mid"))
        rule.onAllNodesWithText(useUnmergedTree = true, text = "http://127.0.0.1:${stub.port}").assertCountEquals(3)
        button("☆").performClick() // alpha becomes the one favourite
        assertTrue(top("alpha") < top("Mid") && top("Mid") < top("Zeta"))
        // After the reorder the rows are alpha, Mid, Zeta, so the second Delete removes Mid.
        button("Delete", 1).performClick()
        text("Mid").assertDoesNotExist()
        assertEquals(listOf("alpha", "Zeta"), store.list().map { it.name })
        button("Edit").performClick()
        field("Name").assert(hasText("alpha"))
        button("Cancel").performClick()
        text("Zeta").performClick()
        // Opening a server probes it; the ✅ and the Password field show that the login screen was
        // reached.
        waitFor("✅")
        field("Password").assertExists()
    }

    @Test fun addServerNeedsGoodCheckAndFreeName() {
        restart("Taken")
        button("Add a server").performClick()
        // The trailing space and lower case still clash with Taken, as the disabled Add further
        // down shows.
        field("Name").performTextInput("taken ")
        field("URL").performTextInput("http://127.0.0.1/")
        ServerSocket(0).use { slow -> // a check still running when the port is edited
            field("Port").performTextInput(slow.localPort.toString())
            button("Check").performClick()
            // accept blocks until the app's check connects; while that request is open the port is
            // changed to one that was opened and closed, so nothing listens there.
            slow.accept().use { s ->
                field("Port").performTextReplacement(ServerSocket(0).use { it.localPort }.toString())
                // The request headers are read up to the blank line before the reply is written.
                s.getInputStream().bufferedReader().let { r -> while (r.readLine().isNotEmpty()) Unit }
                val body = """{"version":"0.stale","status":"UP"}"""
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: ${body.length}\r\nConnection: close\r\n\r\n$body".toByteArray())
                s.getInputStream().read() // the app has the answer
            }
        }
        Thread.sleep(1_000); rule.waitForIdle() // time for a stale answer to show
        // The reply belongs to a port the form no longer holds, so it must not be shown.
        text("0.stale").assertDoesNotExist()
        button("Check").performClick()
        waitFor("Network")
        // A check that fails on the closed port leaves Add disabled.
        button("Add").assertIsNotEnabled()
        field("Port").performTextReplacement(stub.port.toString())
        check().assertIsNotEnabled() // the name is another server's
        field("Name").performTextReplacement("Local")
        check().assertIsEnabled().performClick()
        waitFor("Local")
        assertEquals(version, store.list().single { it.name == "Local" }.detectedVersion)
    }

    @Test fun editServerKeepsItsNameAndFavorite() {
        restart("Prod", "Dev")
        store.setFavorite("Prod")
        restart()
        button("Edit").performClick()
        field("Name").assert(hasText("Prod"))
        // The server's own name doesn't count as taken, so the unchanged form passes.
        check().assertIsEnabled()
        field("Name").performTextReplacement("dev")
        check().assertIsNotEnabled()
        field("Name").performTextReplacement("Production")
        check().performClick()
        waitFor("Production")
        // The renamed server keeps its favourite flag and stays first.
        assertEquals(listOf("Production" to true, "Dev" to false), store.list().map { it.name to it.isFavorite })
    }

    @Test fun passwordLoginRemembersTokenAndBackReturnsToServers() {
        restart("Local")
        text("Local").performClick()
        waitFor("✅")
        login(password = "wrong")
        waitFor("Unauthorized")
        // Replacement rather than input, since the field still holds the wrong password.
        field("Password").performTextReplacement("alice-secret")
        button("Login").performClick()
        waitFor("Shop API")
        assertTrue(TokenStore(storage).has("Local"))
        // Back from the projects goes to the server list, not to the login screen.
        back()
        waitFor("Add a server")
        text("Local").performClick()
        waitFor("✅")
        // NoopBiometricAuthenticator is unavailable: no unlock although a token is stored.
        rule.onAllNodesWithText(useUnmergedTree = true, text = "biom", substring = true).assertCountEquals(0)
    }

    @Test fun tokenLoginValidatesTheToken() {
        restart("Local")
        // The token is minted over Basic auth with the stub's second account, outside the app.
        val token = runBlocking {
            AppContainer(storage).authRepositoryBasic(store.list()[0].baseUrl, "bob", "bob-secret")
                .generateToken("phone").getOrNull()!!.token
        }
        text("Local").performClick()
        button("Use a token").performClick()
        field("Token").performTextInput("not-a-token")
        button("Login").performClick()
        waitFor("Unauthorized")
        field("Token").performTextReplacement(token)
        button("Login").performClick()
        waitFor("Shop API")
    }

    @Test fun projectListShowsSortedCardsWithBadges() {
        restart("Local")
        text("Local").performClick()
        login()
        waitFor("Shop API")
        // Shop API ends last and auth-lib comes first, which case-sensitive name order would not
        // give, since 'B' sorts before 'a'.
        assertTrue(top("auth-lib") < top("Billing Web") && top("Billing Web") < top("Shop API"))
        rule.onAllNodesWithText(useUnmergedTree = true, text = "Public").assertCountEquals(2)
        rule.onAllNodesWithText(useUnmergedTree = true, text = "Private").assertCountEquals(1)
        rule.onAllNodesWithText(useUnmergedTree = true, text = "Failed").assertCountEquals(1)
        text("4310 LOC").assertExists()
        text("41.7%").assertExists()
        rule.onAllNodesWithText(useUnmergedTree = true, text = "E").assertCountEquals(0)
        rule.onAllNodesWithText(useUnmergedTree = true, text = "D").assertCountEquals(2) // reliability of Billing Web, security of auth-lib
    }

    @Test fun projectListWithoutProjectsSaysSo() {
        stub.stop()
        // The replacement stub listens on a new port, and restart reads stub.port only afterwards,
        // so the added server points at it.
        stub = SonarStub(stub.data.copy(projects = emptyList())).start()
        restart("Empty")
        text("Empty").performClick()
        login()
        waitFor("No project available.")
    }

    @Test fun projectDetailShowsGateTabsAndBackReturnsToList() {
        restart("Local")
        text("Local").performClick()
        login()
        waitFor("Billing Web")
        text("Billing Web").performClick()
        waitFor("Quality Gate: Failed")
        text("2 conditions failed").assertExists()
        text("• new_coverage: 55.5 (LT 80)").assertExists()
        text("Deprecated").performScrollTo().assertIsDisplayed()
        text("4310 Lines of Code").assertExists()
        rule.onAllNodesWithText(useUnmergedTree = true, text = "Limited security analysis", substring = true).assertCountEquals(1)
        // The New Code tab switches the measures to their new-code values.
        text("New Code").performClick()
        text("880 New Lines").assertExists()
        text("14").assertExists()
        back()
        waitFor("Shop API")
        back()
        waitFor("Add a server")
    }

    @Test fun projectDetailErrorRetriesThenExpiredSessionGoesToServers() {
        restart("Local")
        text("Local").performClick()
        login()
        waitFor("Shop API")
        // The port is kept so the next stub listens where the saved server points.
        val port = stub.port
        stub.stop()
        text("Shop API").performClick()
        waitFor("Retry")
        stub = SonarStub.load().start(port) // a new server: the session's token is unknown there
        text("Retry").performClick()
        // The new stub doesn't know the session's token, so Retry ends on the server list.
        waitFor("Add a server")
    }

    @Test fun languageToggleSwitchesLabelsAndIsKept() {
        restart()
        text("EN").performClick()
        text("Serveurs").assertExists()
        text("Ajouter un serveur").assertExists()
        // The choice survives a recreate, so it is persisted.
        restart()
        text("Serveurs").assertExists()
        text("FR").performClick()
        text("Servers").assertExists()
    }
}
