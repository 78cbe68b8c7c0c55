package com.drabetix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drabetix.ui.theme.Rating

/**
 * The rating's letter in bold white, centred in a circle filled with the [Rating]'s colour.
 */
@Composable
fun RatingPill(rating: Rating, modifier: Modifier = Modifier, diameter: Dp = 24.dp) {
    // Clipping comes before the background so the colour fills only the circle. The caller's
    // modifier goes first, so its padding or offset sits outside the fixed diameter.
    Box(
        modifier = modifier
            .size(diameter)
            .clip(CircleShape)
            .background(rating.color),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = rating.letter.toString(),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** A measure: the rating pill, if there is a rating, beside the value, or a dash when the value is missing. */
@Composable
fun MeasureItem(rating: Rating?, value: String?, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no rating only the text is placed, and spacedBy adds no leading gap.
        if (rating != null) RatingPill(rating)
        // Only null shows the dash; an empty string shows nothing.
        Text(text = value ?: "—")
    }
}
