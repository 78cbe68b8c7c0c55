/*
 * Drives the whole UI from two remembered states: a Navigator back stack and the current language.
 * Each screen receives the shared AppContainer and a set of callbacks, and it never navigates on
 * its own. Instead it calls lambdas that push, pop or replaceAll on the navigator. The stack flow
 * is collected as state, so every change recomposes App and picks the new top. A language toggle
 * writes through languageStore and keeps the returned value locally, and Localizer is rebuilt from
 * it on the next composition.
 */
package com.drabetix

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.drabetix.di.AppContainer
import com.drabetix.ui.i18n.Localizer
import com.drabetix.ui.nav.Navigator
import com.drabetix.ui.nav.Screen
import com.drabetix.ui.screens.LoginScreen
import com.drabetix.ui.screens.PlaceholderScreen
import com.drabetix.ui.screens.ProjectDetailScreen
import com.drabetix.ui.screens.ProjectListScreen
import com.drabetix.ui.screens.ServerFormScreen
import com.drabetix.ui.screens.ServerListScreen
import com.drabetix.ui.screens.SplashScreen
import com.drabetix.ui.theme.DrabetixTheme

/**
 * Root of the Compose UI. The top of the [Navigator] back stack decides which screen is shown.
 *
 * Splash → server list → (Add/Edit) server form, or login → project list → project detail.
 */
@Composable
fun App(container: AppContainer) {
    DrabetixTheme {
        // Remembered so that recomposition reuses the same navigator instead of resetting the
        // stack to Splash.
        val navigator = remember { Navigator(initial = Screen.Splash) }
        // Current UI language; toggling it re-composes every label.
        var language by remember { mutableStateOf(container.languageStore.current()) }
        // Built fresh on each composition from language, so after a toggle every screen below gets
        // strings in the new language.
        val strings = Localizer(language)
        // Each push, pop or replaceAll emits a new stack, which recomposes App and re-evaluates
        // the when below.
        val stack by navigator.stack.collectAsState()
        // System Back pops the stack; on the last screen it is left to the system.
        BackHandler(enabled = navigator.canGoBack) { navigator.pop() }

        // Object screens such as Splash are matched by equality, while screens carrying ids are
        // matched with is so their fields are smart-cast from screen.
        when (val screen = stack.last()) {
            // replaceAll drops Splash entirely, so Back on the server list is handed to the system
            // instead of returning to the splash.
            Screen.Splash -> SplashScreen(onStart = remember(navigator) { { navigator.replaceAll(Screen.ServerList) } })
            // Each callback is wrapped in remember keyed on navigator, container or screen, so the
            // same lambda is passed until one of those keys changes.
            Screen.ServerList -> ServerListScreen(
                container = container,
                strings = strings,
                language = language,
                onToggleLanguage = remember(container) { { language = container.languageStore.toggle() } },
                onAddServer = remember(navigator) { { navigator.push(Screen.ServerForm()) } },
                onEditServer = remember(navigator) { { id -> navigator.push(Screen.ServerForm(serverId = id)) } },
                onLoginServer = remember(navigator) { { id -> navigator.push(Screen.Login(serverId = id)) } },
            )
            is Screen.ServerForm -> ServerFormScreen(
                container = container,
                strings = strings,
                serverId = screen.serverId,
                onCancel = remember(navigator) { { navigator.pop() } },
                onDone = remember(navigator) { { navigator.pop() } },
            )
            is Screen.Login -> LoginScreen(
                container = container,
                strings = strings,
                serverId = screen.serverId,
                onLoggedIn = remember(navigator, screen) {
                    {
                        // Replace login with the project list so back returns to the server list, not the login wall.
                        navigator.pop()
                        // For example, [ServerList, Login(s)] becomes [ServerList] and then
                        // [ServerList, ProjectList(s)], reusing the same serverId s.
                        navigator.push(Screen.ProjectList(serverId = screen.serverId))
                    }
                },
                onBack = remember(navigator) { { navigator.pop() } },
            )
            is Screen.ProjectList -> ProjectListScreen(
                container = container,
                strings = strings,
                language = language,
                onToggleLanguage = remember(container) { { language = container.languageStore.toggle() } },
                serverId = screen.serverId,
                onOpenProject = remember(navigator, screen) { { key -> navigator.push(Screen.ProjectDetail(screen.serverId, key)) } },
                onSessionExpired = remember(navigator) { { navigator.replaceAll(Screen.ServerList) } },
            )
            is Screen.ProjectDetail -> ProjectDetailScreen(
                container = container,
                strings = strings,
                language = language,
                onToggleLanguage = remember(container) { { language = container.languageStore.toggle() } },
                serverId = screen.serverId,
                projectKey = screen.projectKey,
                onSessionExpired = remember(navigator) { { navigator.replaceAll(Screen.ServerList) } },
            )
            is Screen.Profile -> PlaceholderScreen(title = "Profile", onBack = remember(navigator) { { navigator.pop() } })
        }
    }
}
