package com.drabetix.ui.i18n

/**
 * The UI languages the app ships translations for.
 */
enum class Language(val code: String) {
    /**
     * This code is what LanguageStore persists, so changing it makes saved preferences resolve to
     * DEFAULT.
     */
    FR("fr"),
    EN("en"),
    ;

    /** The other language, for the one-tap FR/EN toggle. */
    fun toggled(): Language =
        if (this == FR) EN else FR

    companion object {
        /**
         * Null or unsupported codes land here, so fromCode("de") and fromCode(null) both give EN.
         */
        val DEFAULT: Language = EN

        /**
         * Resolve a language code (e.g. "fr", "EN") to a supported [Language],
         * comparing case-insensitively and falling back to [DEFAULT] when
         * there is no exact match.
         */
        fun fromCode(code: String?): Language =
            entries.firstOrNull { it.code.equals(code, ignoreCase = true) }
                ?: DEFAULT
    }
}
