/*
 * Renders a sign-in form for one stored server, chosen by serverId, that logs in either with a
 * login and password or with a single token. Field values, the mode toggle, loading and error live
 * in remembered Compose state. submit() reads that state, runs the matching LoginUseCase call in
 * the screen's coroutine scope, and then either calls onLoggedIn or shows the failure. A
 * LaunchedEffect probes the server's status once per server id to show a reachability mark, and a
 * biometric unlock button appears only when a token is already stored for the server.
 */
package com.drabetix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drabetix.data.sonar.result.SonarResult
import com.drabetix.di.AppContainer
import com.drabetix.domain.auth.LoginUseCase
import com.drabetix.ui.i18n.Localizer
import com.drabetix.ui.i18n.StringKey
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(
  container: AppContainer,
  strings: Localizer,
  serverId: String,
  onLoggedIn: () -> Unit,
  onBack: () -> Unit,
) {
  // The lookup reruns only when serverId changes; an unknown id shows a placeholder with the back
  // action and returns before any other state is created.
  val server =
    remember(serverId) {
      container.serverStore.list().firstOrNull { it.id == serverId }
    } ?: run {
      PlaceholderScreen("Server not found", onBack)
      return
    }
  val scope = rememberCoroutineScope()
  // Kept across recompositions, so both login paths share one use case bound to the container's
  // token store and session.
  val useCase = remember { LoginUseCase(container.tokenStore, container.session) }

  var byToken by remember { mutableStateOf(false) }
  var login by remember { mutableStateOf("") }
  var password by remember { mutableStateOf("") }
  var token by remember { mutableStateOf("") }
  var rememberMe by remember { mutableStateOf(true) }
  var loading by remember { mutableStateOf(false) }
  var error by remember { mutableStateOf<String?>(null) }

  // Reachability indicator, probed via the unauthenticated status endpoint.
  var reachable by remember { mutableStateOf<Boolean?>(null) }
  // Any non-Success result ends the safe-call chain at null, and String?.equals on null gives
  // false, so a failed probe shows the cross; null, shown as the ellipsis, lasts only until the
  // probe finishes.
  LaunchedEffect(server.id) {
    reachable = (container.probeRepository(server.baseUrl).status() as? SonarResult.Success)
      ?.value?.status.equals("UP", ignoreCase = true)
  }

  // Clears the previous error and sets loading synchronously, so the button is disabled before the
  // coroutine starts.
  fun submit() {
    error = null
    loading = true
    scope.launch {
      val result =
        if (byToken) {
          // Token mode builds an auth repository from the typed token and also passes the token
          // itself, along with rememberMe.
          useCase.loginWithToken(
            server.id,
            container.authRepository(server.baseUrl, token),
            token,
            rememberMe,
          )
        } else {
          // Password mode builds a basic-auth repository from the typed login and password; the
          // fixed string is passed unchanged to the use case.
          useCase.loginWithPassword(
            server.id,
            container.authRepositoryBasic(server.baseUrl, login, password),
            "drabetix",
            rememberMe,
          )
        }
      // Reset before branching, so the button is enabled again after a failure as well as after a
      // success.
      loading = false
      // A failure shows the error's toString() text above the login button.
      when (result) {
        is SonarResult.Success -> onLoggedIn()
        is SonarResult.Failure -> error = result.error.toString()
      }
    }
  }

  // Navigation happens only when authenticate returns true; a false result leaves the screen
  // unchanged and shows no message.
  fun unlockWithBiometrics() {
    scope.launch {
      val ok = container.biometric.authenticate("Unlock ${server.name}")
      if (ok) onLoggedIn()
    }
  }

  Column(
    modifier = Modifier.fillMaxSize().padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    Text(text = server.name, color = MaterialTheme.colorScheme.primary, fontSize = 22.sp)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
      Text(text = server.baseUrl, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, fontStyle = FontStyle.Italic)
      Text(text = when (reachable) { true -> "✅"; false -> "❌"; null -> "…" }, fontSize = 12.sp)
    }

    // Switching modes swaps which fields are shown but keeps the hidden fields' values in state.
    if (byToken) {
      OutlinedTextField(value = token, onValueChange = { token = it }, label = { Text("Token") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    } else {
      OutlinedTextField(value = login, onValueChange = { login = it }, label = { Text(strings.get(StringKey.LOGIN)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
      OutlinedTextField(value = password, onValueChange = { password = it }, label = { Text(strings.get(StringKey.PASSWORD)) }, singleLine = true, modifier = Modifier.fillMaxWidth(), visualTransformation = PasswordVisualTransformation())
    }

    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
      Checkbox(checked = rememberMe, onCheckedChange = { rememberMe = it })
      Text(strings.get(StringKey.REMEMBER_ME))
    }

    error?.let { Text("❌ $it", color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }

    Button(onClick = { submit() }, enabled = !loading, modifier = Modifier.fillMaxWidth()) {
      if (loading) CircularProgressIndicator() else Text(strings.get(StringKey.LOGIN))
    }

    // Clearing the error on toggle stops a message from one mode from showing under the other.
    TextButton(onClick = { byToken = !byToken; error = null }) {
      Text(strings.get(if (byToken) StringKey.LOGIN else StringKey.USE_TOKEN))
    }
    TextButton(onClick = {}) { Text(strings.get(StringKey.FORGOT_PASSWORD)) }

    // Shown only when the device reports biometrics as available and the token store already has
    // an entry for this server id.
    if (container.biometric.isAvailable && container.tokenStore.has(server.id)) {
      TextButton(onClick = { unlockWithBiometrics() }, modifier = Modifier.fillMaxWidth()) { Text("🔒 Deverrouiller avec la biométrie") }
    }
  }
}
