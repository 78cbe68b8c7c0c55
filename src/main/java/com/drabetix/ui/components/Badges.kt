/*
 * Draws short text labels as small rounded pills in the theme's secondary-container colours;
 * VisibilityBadge and DeprecatedBadge only pass fixed text to TagBadge, so restyling TagBadge
 * changes all three.
 */
package com.drabetix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A small rounded label. */
@Composable
fun TagBadge(text: String) {
    // Background comes before padding, so the coloured rounded shape also covers the 8 by 2 dp
    // inset around the text.
    Text(
        text = text,
        fontSize = 11.sp,
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        modifier = Modifier
            .background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

/** Public or private project. */
@Composable
fun VisibilityBadge(isPublic: Boolean) {
    TagBadge(if (isPublic) "Public" else "Private")
}

/** Marks a measure that Sonar has deprecated. */
@Composable
fun DeprecatedBadge() {
    TagBadge("Deprecated")
}
