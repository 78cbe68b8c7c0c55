package com.drabetix.ui.i18n

import com.drabetix.data.storage.SecureStorage

/**
 * Persists the language preference under [KEY] via [SecureStorage].
 * First launch (no saved value) falls back to [systemLanguageCode],
 * then [Language.DEFAULT].
 */
class LanguageStore(private val storage: SecureStorage) {

    fun current(systemLanguageCode: String? = null): Language {
        val saved = storage.getString(KEY)
        return when {
            // A saved value wins even if unsupported, so a saved "de" yields DEFAULT, never the
            // system language.
            saved != null -> Language.fromCode(saved)
            systemLanguageCode != null -> Language.fromCode(systemLanguageCode)
            else -> Language.DEFAULT
        }
    }

    fun set(language: Language): Language {
        storage.putString(KEY, language.code)
        return language
    }

    /**
     * No system code is passed, so with nothing saved this starts from DEFAULT (EN) and stores FR.
     */
    fun toggle(): Language = set(current().toggled())

    private companion object {
        const val KEY: String = "language.v1"
    }
}
