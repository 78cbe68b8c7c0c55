package com.drabetix.ui.theme

import androidx.compose.ui.graphics.Color

// Maps a 1–5 score to a letter rating (A–E) plus a matching badge color.
enum class Rating(val letter: Char, val color: Color) {
    /**
     * Lower scores get greener letters; A is best.
     */
    A('A', Color(0xFF00AA00)),
    B('B', Color(0xFFB0D513)),
    C('C', Color(0xFFEABE06)),
    D('D', Color(0xFFED7D20)),
    E('E', Color(0xFFD4333F)),
    ;

    companion object {
        fun fromScore(score: Double?): Rating? {
            // Rounds half to even, then picks the letter; anything outside 1–5 has no rating.
            val rounded = score?.let { kotlin.math.round(it).toInt() }
            // Examples: 2.5 rounds to 2, giving B; 3.5 rounds to 4, giving D; 0.4 and null give no
            // rating.
            return when (rounded) {
                1 -> A
                2 -> B
                3 -> C
                4 -> D
                5 -> E
                else -> null
            }
        }
    }
}
