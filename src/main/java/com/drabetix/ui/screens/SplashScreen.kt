/*
 * Shows the app's name and version centred on the screen and, after one second, calls onStart.
 */
package com.drabetix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drabetix.AppInfo
import kotlinx.coroutines.delay

/**
 * One second; AppJobsTest advances the main clock by 1,100 ms to get past it.
 */
private const val SPLASH_MILLIS = 1_000L

/** The app's name and version for a moment, then [onStart], once. */
@Composable
fun SplashScreen(onStart: () -> Unit) {
    // The Unit key starts the effect once per entry into composition, so recompositions don't
    // restart the timer; if the splash leaves composition first, the coroutine is cancelled and
    // onStart is never called.
    LaunchedEffect(Unit) {
        delay(SPLASH_MILLIS)
        onStart()
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("drabetix", color = MaterialTheme.colorScheme.primary, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Text("v${AppInfo.VERSION}", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
