package com.drabetix.data.sonar.version

/**
 * Version du serveur Sonar, telle que renvoyée par le serveur.
 *
 * @param parts  segments numériques (ex. "10.7.0.96327" → 10, 7, 0, 96327)
 * @param raw    chaîne brute renvoyée par le serveur
 */
data class ServerVersion(
    val parts: List<Int>,
    val raw: String,
) : Comparable<ServerVersion> {

    val major: Int get() = parts.getOrElse(0) { 0 }
    val minor: Int get() = parts.getOrElse(1) { 0 }

    // Comparaison segment par segment ; un segment absent vaut 0.
    override fun compareTo(other: ServerVersion): Int {
        // Missing segments count as 0, so 10.7 compares equal to 10.7.0 even though the data-class
        // equals differs.
        val n = maxOf(parts.size, other.parts.size)
        for (i in 0 until n) {
            val a = parts.getOrElse(i) { 0 }
            val b = other.parts.getOrElse(i) { 0 }
            if (a != b) return a.compareTo(b)
        }
        return 0
    }

    override fun toString(): String = raw

    companion object {
        /**
         * Parse "10.7.0.96327" en [ServerVersion]. Tolère le bruit (ex. "10.7.0 (build …)").
         * Retourne null si aucune version n'est exploitable.
         */
        fun parse(raw: String): ServerVersion? {
            val cleaned = raw.trim()
            if (cleaned.isEmpty()) return null
            // Parsing stops at the first segment with no leading digit. "10.7.0 (build x)" gives
            // 10, 7, 0, while "v10.7" gives nothing, so null.
            val parts = cleaned.split('.')
                .map { segment -> segment.takeWhile(Char::isDigit) }
                .takeWhile(String::isNotEmpty)
                .map(String::toInt)
            if (parts.isEmpty()) return null
            return ServerVersion(parts, cleaned)
        }

    }
}
