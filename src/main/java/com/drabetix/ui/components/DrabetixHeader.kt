/*
 * Renders the top bar in the primary colour with the localized app name, a button labelled with
 * the current language code, and a settings icon. It holds no state: the caller owns the language
 * and decides what each tap does.
 */
package com.drabetix.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drabetix.ui.i18n.Language
import com.drabetix.ui.i18n.Localizer
import com.drabetix.ui.i18n.StringKey

/**
 * Top bar of the screens: the app's name, the FR/EN toggle showing the current [language], and
 * the settings control.
 */
@Composable
fun DrabetixHeader(language: Language, onToggleLanguage: () -> Unit, onSettings: () -> Unit) {
    Surface(color = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A Localizer is built from language on each recomposition, so the title follows the
            // toggle without the caller passing strings; weight(1f) takes the spare width and
            // pushes both buttons to the right end.
            Text(
                Localizer(language)[StringKey.APP_NAME],
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onToggleLanguage) {
                // TextButton's default content colour is the primary colour, the same as this
                // bar's background, so onPrimary is set to keep the code, such as "EN", readable.
                Text(language.code.uppercase(), color = MaterialTheme.colorScheme.onPrimary)
            }
            IconButton(onClick = onSettings) {
                Icon(Icons.Filled.Settings, contentDescription = "Settings")
            }
        }
    }
}
