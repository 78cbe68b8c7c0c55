/*
 * Provides three placeholder bodies (loading, error with retry, and empty) that share one private
 * centred layout, so a screen can swap between them and keep the same spacing and padding.
 */
package com.drabetix.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A spinner above [text], centred in the available space. */
@Composable
fun LoadingView(text: String, modifier: Modifier = Modifier) {
    CenteredColumn(modifier) {
        CircularProgressIndicator()
        Text(text)
    }
}

/** The error [message] and a button labelled [retryLabel] that calls [onRetry]. */
@Composable
fun ErrorView(message: String, retryLabel: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    CenteredColumn(modifier) {
        // The error colour and the prefix set the message apart from the retry label below it.
        Text("❌ $message", color = MaterialTheme.colorScheme.error)
        OutlinedButton(onClick = onRetry) { Text(retryLabel) }
    }
}

/** A centred [text] for a list with nothing in it. */
@Composable
fun EmptyView(text: String, modifier: Modifier = Modifier) {
    CenteredColumn(modifier) {
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun CenteredColumn(modifier: Modifier, content: @Composable () -> Unit) {
    // The caller's modifier comes first and fillMaxSize and 24 dp padding are appended, so a
    // weight passed in still applies; spacedBy with CenterVertically puts 16 dp between children
    // and centres the group as a whole.
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}
