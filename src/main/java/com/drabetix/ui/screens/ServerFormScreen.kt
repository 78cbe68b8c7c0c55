/*
 * A Compose form that creates or edits a stored server entry and saves it only after a successful
 * status probe. It fills its fields once from the stored server whose id matches serverId; with no
 * match it acts as an add form. Every field edit resets the check state to Idle, so a success from
 * earlier field values cannot enable saving. The check button probes the URL, with the port
 * appended, through runCheck. The save button writes through serverStore add or update and then
 * calls onDone.
 */
package com.drabetix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drabetix.data.sonar.result.SonarResult
import com.drabetix.di.AppContainer
import com.drabetix.domain.server.ServerConfig
import com.drabetix.ui.i18n.Localizer
import com.drabetix.ui.i18n.StringKey

import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/**
 * Any name edit that would exceed this length is dropped whole, so a long paste leaves the name
 * unchanged.
 */
private const val MAX_NAME = 48

/**
 * Add/edit a server: name, URL, optional port, and the connectivity check that
 * gates saving.
 */
@Composable
fun ServerFormScreen(
    container: AppContainer,
    strings: Localizer,
    serverId: String?,
    onDone: () -> Unit,
    onCancel: () -> Unit,
) {
    // Remembered, so the store is searched only on first composition; null when serverId is null
    // or no stored server has that id.
    val existing = remember {
        serverId?.let { id -> container.serverStore.list().firstOrNull { it.id == id } }
    }
    var name by remember { mutableStateOf(existing?.name ?: "") }
    var url by remember { mutableStateOf(existing?.url ?: "") }
    // The port is held as text so the field can be empty; an empty port means no explicit port.
    var port by remember { mutableStateOf(existing?.port?.toString() ?: "") }
    var check by remember { mutableStateOf<CheckState>(CheckState.Idle) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        OutlinedTextField(
            value = name,
            onValueChange = { if (it.length <= MAX_NAME) name = it; check = CheckState.Idle },
            label = { Text(strings.get(StringKey.SERVER_NAME)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        OutlinedTextField(
            value = url,
            onValueChange = { url = it; check = CheckState.Idle },
            label = { Text(strings.get(StringKey.SERVER_URL)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        OutlinedTextField(
            value = port,
            onValueChange = { port = it.filter(Char::isDigit); check = CheckState.Idle },
            label = { Text(strings.get(StringKey.SERVER_PORT)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )

        // Binding to c lets the Ok and Failed branches read their fields through a smart cast.
        when (val c = check) {
            // Ok shows the reported version, or empty text when the server gave none.
            CheckState.Checking -> CircularProgressIndicator()
            is CheckState.Ok -> Text(
                c.version ?: "",
                color = MaterialTheme.colorScheme.primary,
            )
            is CheckState.Failed -> Text(
                c.reason,
                color = MaterialTheme.colorScheme.error,
            )
            CheckState.Idle -> Unit
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Disabled while a check runs, so only one probe is in flight from this form.
            OutlinedButton(
                enabled = url.isNotBlank() && check !is CheckState.Checking,
                onClick = {
                    scope.launch {
                        // The target is captured before the suspend call so that it can be
                        // compared with the current fields once the result arrives.
                        val target = baseUrl(port, url)
                        check = CheckState.Checking
                        val result = runCheck(container, target)
                        // An edit during the check reset it: the answer is for other fields.
                        if (check == CheckState.Checking && baseUrl(port, url) == target) check = result
                    }
                },
            ) { Text(strings.get(StringKey.CHECK)) }

            // Saving needs an Ok check, a non-blank name and a name unused by any other server;
            // the entry being edited is excluded from the duplicate test. A new entry gets the
            // current epoch milliseconds as its id, and an edit keeps the favorite flag.
            Button(
                enabled = check is CheckState.Ok && name.isNotBlank() &&
                    !container.serverStore.nameExists(name, excludingId = existing?.id),
                onClick = {
                    val ok = check as? CheckState.Ok
                    val id = existing?.id ?: Clock.System.now().toEpochMilliseconds().toString()
                    val config = ServerConfig(
                        id = id,
                        name = name.trim(),
                        url = url.trim(),
                        port = port.toIntOrNull(),
                        detectedVersion = ok?.version,
                        isFavorite = existing?.isFavorite == true,
                    )
                    val store = container.serverStore
                    if (existing == null) store.add(config) else store.update(config)
                    onDone()
                },
            ) { Text(strings.get(StringKey.ADD)) }

            // Cancel leaves the store untouched.
            OutlinedButton(onClick = onCancel) { Text(strings.get(StringKey.CANCEL)) }
        }
    }
}

/** The full probe URL: `url`, with `port` (when given) as an explicit port. */
private fun baseUrl(port: String, url: String): String {
    val p = port.toIntOrNull()
    return if (p != null) "${url.trimEnd('/')}:$p" else url.trimEnd('/')
}

/**
 * Only a success whose status equals "UP", ignoring case, yields Ok. Any other status yields
 * Failed, worded as "status" plus the value, and a failure carries its error's toString.
 */
private suspend fun runCheck(container: AppContainer, baseUrl: String): CheckState =
    when (val r = container.probeRepository(baseUrl).status()) {
        is SonarResult.Success ->
            if (r.value.status.equals("UP", ignoreCase = true)) {
                CheckState.Ok(r.value.version)
            } else {
                CheckState.Failed("status " + r.value.status)
            }
        is SonarResult.Failure -> CheckState.Failed(r.error.toString())
    }
