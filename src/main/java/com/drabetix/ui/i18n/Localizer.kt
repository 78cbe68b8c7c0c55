package com.drabetix.ui.i18n

/**
 * Resolves a [StringKey] to a UI string for a given [language]. Falls back
 * to English (the default language) when a non-default table is missing a
 * key, and finally to the key's own name, so a missing translation can
 * never throw.
 */
class Localizer(val language: Language) {

    /**
     * Both tables are picked once, so a language change needs a new Localizer.
     */
    private val primary: Map<StringKey, String> = tableFor(language)
    private val fallback: Map<StringKey, String> = tableFor(Language.DEFAULT)

    /**
     * Chosen table first, then English, then the key name; a key absent from both renders as e.g.
     * "LOGOUT".
     */
    operator fun get(key: StringKey): String =
        primary[key] ?: fallback[key] ?: key.name

    companion object {
        private fun tableFor(language: Language): Map<StringKey, String> =
            when (language) {
                Language.FR -> FR
                Language.EN -> EN
            }
    }
}
