package com.drabetix.ui.nav

/**
 * The app's screen set. Pure data — no Android dependency — so the
 * [Navigator] back-stack is JVM-testable.
 */
sealed interface Screen {
    /**
     * Equality is by value, so equal screens count as the same stack entry for StateFlow's change
     * check.
     */
    data object Splash : Screen
    data object ServerList : Screen
    data class ServerForm(val serverId: String? = null) : Screen
    data class Login(val serverId: String) : Screen
    data class ProjectList(val serverId: String) : Screen
    data class Profile(val serverId: String) : Screen
    data class ProjectDetail(val serverId: String, val projectKey: String) : Screen
}
