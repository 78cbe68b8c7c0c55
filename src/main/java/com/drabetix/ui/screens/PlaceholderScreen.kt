/*
 * Draws a full-screen column holding a title and a Back button, centered both ways. Clicks go
 * straight to the caller's onBack, and the screen keeps no state of its own.
 */
package com.drabetix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Minimal placeholder screen: a centered title and a button that calls [onBack].
 */
@Composable
fun PlaceholderScreen(title: String, onBack: () -> Unit) {
    // spacedBy with CenterVertically puts 16dp between the title and button and centers the pair
    // vertically within the 24dp padding.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title)
        OutlinedButton(onClick = onBack) { Text("Back") }
    }
}
