/*
 * Shows the projects of one stored server as a scrollable list of cards. The screen finds the
 * server by id, and load fetches up to 100 projects with the summary metric keys through a
 * repository built from that server's base URL and token. It maps the results to ProjectSummary
 * and stores the outcome in a ProjectsState. The Scaffold renders that state as a loading view, an
 * empty view, an error view with retry, or a list of ProjectCard rows, and tapping a card passes
 * its key to onOpenProject.
 */
package com.drabetix.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drabetix.data.sonar.result.SonarError
import com.drabetix.data.sonar.result.SonarResult
import com.drabetix.di.AppContainer
import com.drabetix.domain.project.ProjectSummary
import com.drabetix.ui.components.EmptyView
import com.drabetix.ui.components.ErrorView
import com.drabetix.ui.components.LoadingView
import com.drabetix.ui.components.MeasureItem
import com.drabetix.ui.components.DrabetixHeader
import com.drabetix.ui.components.TagBadge
import com.drabetix.ui.components.VisibilityBadge
import com.drabetix.ui.i18n.Language
import com.drabetix.ui.i18n.Localizer
import com.drabetix.ui.i18n.StringKey

import kotlinx.coroutines.launch

@Composable
fun ProjectListScreen(
    container: AppContainer,
    strings: Localizer,
    language: Language,
    serverId: String,
    onToggleLanguage: () -> Unit,
    onOpenProject: (String) -> Unit,
    onSessionExpired: () -> Unit,
) {
    // This is recomputed only when serverId changes, and it is null when no stored server has that
    // id.
    val server = remember(serverId) { container.serverStore.list().firstOrNull { it.id == serverId } }
    val scope = rememberCoroutineScope()
    // The state is not keyed on serverId, so switching servers keeps the old value until load sets
    // Loading again.
    var state by remember { mutableStateOf<ProjectsState>(ProjectsState.Loading) }

    fun load() {
        // With no matching server, load returns without launching anything, so the state is left
        // as it was.
        val baseUrl = server?.baseUrl ?: return
        scope.launch {
            state = ProjectsState.Loading
            // The repository and token are fetched again on each call, so a retry uses whatever
            // token is current at that moment.
            val repo = container.projectsRepository(baseUrl, container.tokenFor(serverId))
            // Only one page is requested, so a server with more than 100 projects shows just the
            // first 100 returned.
            when (val result = repo.searchProjects(pageSize = 100, metricKeys = ProjectSummary.METRIC_KEYS)) {
                is SonarResult.Success -> {
                    // Sorting on the lowercased name makes the order case-insensitive, so "beta"
                    // comes before "Gamma".
                    val items = result.value.components
                        .map(ProjectSummary::from)
                        .sortedBy { it.name.lowercase() }
                    // An empty result becomes Empty rather than a Loaded state holding an empty
                    // list.
                    state = if (items.isEmpty()) ProjectsState.Empty else ProjectsState.Loaded(items)
                }
                // Authentication errors end the session instead of showing an error view.
                is SonarResult.Failure -> when (result.error) {
                    is SonarError.Unauthorized, is SonarError.Forbidden -> onSessionExpired()
                    else -> state = ProjectsState.Failed(result.error.toString())
                }
            }
        }
    }

    // Loading runs on the first composition and again whenever serverId changes.
    LaunchedEffect(serverId) { load() }

    Scaffold(
        topBar = { DrabetixHeader(language, onToggleLanguage, onSettings = {}) },
    ) { padding ->
        when (val current = state) {
            ProjectsState.Loading -> LoadingView(strings[StringKey.LOADING], Modifier.padding(padding))
            ProjectsState.Empty -> EmptyView(strings[StringKey.NO_PROJECTS], Modifier.padding(padding))
            is ProjectsState.Failed -> ErrorView(current.message, strings[StringKey.RETRY], onRetry = { load() }, modifier = Modifier.padding(padding))
            is ProjectsState.Loaded -> {
                val items = current.projects
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(padding),
                ) {
                    // Project keys serve as item keys, so they must be unique within the list,
                    // because Compose rejects duplicate keys.
                    items(items, key = { it.key }) { project ->
                        ProjectCard(project, onClick = { onOpenProject(project.key) })
                    }
                }
            }
        }
    }
}

@Composable
private fun ProjectCard(project: ProjectSummary, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        // Clickable is applied before the inner padding, so the padded area responds to taps, but
        // the Card's outer margin does not.
        Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Weight 1 lets the name take the remaining width, which pushes the badges to the
                // end of the row.
                Text(project.name, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                VisibilityBadge(project.isPublic)
                // When there is no quality gate result, no badge is drawn at all.
                project.qualityGatePassed?.let { TagBadge(if (it) "Passed" else "Failed") }
            }
            // The line count row is left out when ncloc is null.
            project.ncloc?.let {
                Text("$it LOC", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each rating is paired with its matching issue count: security with
                // vulnerabilities, reliability with bugs, and maintainability with code smells.
                MeasureItem(project.securityRating, project.vulnerabilities)
                MeasureItem(project.reliabilityRating, project.bugs)
                MeasureItem(project.maintainabilityRating, project.codeSmells)
                // The last three items pass no rating, and each value gets a percent suffix only
                // when it is present, so null stays null.
                MeasureItem(null, project.hotspotsReviewed?.let { "$it%" })
                MeasureItem(null, project.coverage?.let { "$it%" })
                MeasureItem(null, project.duplications?.let { "$it%" })
            }
        }
    }
}
