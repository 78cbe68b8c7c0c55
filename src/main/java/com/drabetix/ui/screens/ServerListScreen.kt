/*
 * Shows the servers read from ServerStore as cards and hands taps back to the caller by server id:
 * login, edit, add. Delete and favourite act on the store here and replace the remembered list
 * with the list the store returns, which triggers recomposition. The list is read from the store
 * only when the screen enters composition, so changes made to the store elsewhere appear only
 * after the screen is composed again.
 */
package com.drabetix.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drabetix.di.AppContainer
import com.drabetix.domain.server.ServerConfig
import com.drabetix.ui.components.DrabetixHeader
import com.drabetix.ui.components.EmptyView
import com.drabetix.ui.i18n.Language
import com.drabetix.ui.i18n.Localizer
import com.drabetix.ui.i18n.StringKey

/**
 * The stored servers, favorite first then by name. Tapping one opens its login; each row can be
 * edited, deleted or made the favorite.
 */
@Composable
fun ServerListScreen(
    container: AppContainer,
    strings: Localizer,
    language: Language,
    onToggleLanguage: () -> Unit,
    onAddServer: () -> Unit,
    onEditServer: (String) -> Unit,
    onLoginServer: (String) -> Unit,
) {
    val store = container.serverStore
    // Every store change returns the ordered list, which becomes the shown state.
    var servers by remember { mutableStateOf(store.list()) }

    // The header's settings action does nothing on this screen.
    Scaffold(
        topBar = { DrabetixHeader(language, onToggleLanguage, onSettings = {}) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            Text(strings[StringKey.SERVERS_TITLE], fontSize = 22.sp, color = MaterialTheme.colorScheme.primary)
            // With no servers, EmptyView takes the list's place; both take weight(1f), so the add
            // button stays at the bottom either way.
            if (servers.isEmpty()) {
                EmptyView(strings[StringKey.NO_SERVERS], Modifier.weight(1f))
            } else {
                LazyColumn(Modifier.weight(1f)) {
                    // Keying items by id keeps each row's state with its server when a delete or a
                    // new favourite reorders the list.
                    items(servers, key = { it.id }) { server ->
                        ServerCard(
                            server = server,
                            strings = strings,
                            onClick = { onLoginServer(server.id) },
                            onEdit = { onEditServer(server.id) },
                            onDelete = { servers = store.remove(server.id) },
                            onFavorite = { servers = store.setFavorite(server.id) },
                        )
                    }
                }
            }
            Button(onClick = onAddServer, modifier = Modifier.fillMaxWidth()) { Text(strings[StringKey.ADD_SERVER]) }
        }
    }
}

/**
 * One row: the whole row opens login, while each text button consumes its own tap, so pressing one
 * doesn't also open the server.
 */
@Composable
private fun ServerCard(
    server: ServerConfig,
    strings: Localizer,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onFavorite: () -> Unit,
) {
    Card(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(server.name, fontWeight = FontWeight.Bold)
                Text(server.baseUrl, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // The detected version shows only after a check has stored one; a null value adds
                // no line.
                server.detectedVersion?.let { Text(it, fontSize = 12.sp) }
            }
            // A filled star marks the favourite; a tap passes through onFavorite to the store's
            // setFavorite.
            TextButton(onClick = onFavorite) { Text(if (server.isFavorite) "★" else "☆") }
            TextButton(onClick = onEdit) { Text(strings[StringKey.EDIT]) }
            TextButton(onClick = onDelete) { Text(strings[StringKey.DELETE]) }
        }
    }
}
