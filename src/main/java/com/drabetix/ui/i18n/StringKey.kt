package com.drabetix.ui.i18n

/**
 * Every user-facing string the UI needs. The same key set exists for both
 * [Language.FR] and [Language.EN].
 */
enum class StringKey {
    // Splash / app chrome
    APP_NAME,

    // Server list
    SERVERS_TITLE,
    /**
     * A key missing from a catalog still compiles, and Localizer then shows the English text or
     * the key name.
     */
    ADD_SERVER,
    NO_SERVERS,
    SERVER_NAME,
    SERVER_URL,
    SERVER_PORT,
    CHECK,
    ADD,
    EDIT,
    DELETE,
    CANCEL,

    // Login
    LOGIN,
    PASSWORD,
    USE_TOKEN,
    REMEMBER_ME,
    FORGOT_PASSWORD,

    // Projects
    PROJECTS_TITLE,
    NO_PROJECTS,
    LOADING,
    RETRY,
    OFFLINE,
    SESSION_EXPIRED,

    // Profile / logout
    PROFILE,
    LOGOUT,

    // Language toggle
    LANGUAGE,
}
