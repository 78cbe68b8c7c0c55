/*
 * Shows one project's measures and quality gate for a chosen server. On each new project key, a
 * coroutine fetches the component measures and then, only if they succeed, the gate status, and
 * folds both into a ProjectDetail held in a local DetailState. Unauthorized or Forbidden on the
 * measures call goes to onSessionExpired instead of an error view. The Scaffold switches between
 * loading, error-with-retry and loaded content. The Overall/New Code choice is owned by the screen
 * and passed down with a setter, and the loaded view renders the gate panel, the selected tab's
 * rows through MeasureRow, and a fixed disclaimer.
 */
package com.drabetix.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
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
import com.drabetix.domain.project.ProjectDetail
import com.drabetix.ui.components.DeprecatedBadge
import com.drabetix.ui.components.ErrorView
import com.drabetix.ui.components.LoadingView
import com.drabetix.ui.components.MeasureItem
import com.drabetix.ui.components.DrabetixHeader
import com.drabetix.ui.i18n.Language
import com.drabetix.ui.i18n.Localizer
import com.drabetix.ui.i18n.StringKey
import com.drabetix.ui.theme.QualityGateColors
import com.drabetix.ui.theme.Rating

import kotlinx.coroutines.launch

/**
 * Project detail. Loads measures and the quality gate status, then shows the
 * Overall / New Code tabs, the Quality Gate panel and the "Limited security
 * analysis" disclaimer.
 */
@Composable
fun ProjectDetailScreen(
    container: AppContainer,
    strings: Localizer,
    language: Language,
    serverId: String,
    projectKey: String,
    onToggleLanguage: () -> Unit,
    onSessionExpired: () -> Unit,
) {
    // Keyed on serverId, so the store lookup reruns only when the id changes; with no matching id
    // this is null and load returns before launching anything.
    val server = remember(serverId) {
        container.serverStore.list().firstOrNull { it.id == serverId }
    }
    val scope = rememberCoroutineScope()
    // Starts at Loading, so the first frame shows the spinner before the LaunchedEffect has run.
    var state by remember { mutableStateOf<DetailState>(DetailState.Loading) }
    // True means the Overall tab. It lives here because DetailContent leaves composition whenever
    // state goes back to Loading, and a retry or reload keeps the chosen tab.
    var overallTab by remember { mutableStateOf(true) }

    // Passed as ::load to ErrorView for retry; each call launches a fresh coroutine in the
    // composition scope, which is cancelled when the screen leaves composition.
    fun load() {
        val base = server?.baseUrl ?: return
        scope.launch {
            // Resetting here makes a retry from Failed show the spinner again.
            state = DetailState.Loading
            val token = container.tokenFor(serverId)
            val measures = container.measuresRepository(base, token)
                .componentMeasures(projectKey, ProjectDetail.METRIC_KEYS)
            // Both auth errors count as an expired session; return@launch leaves state as Loading
            // and hands navigation to the caller.
            if (measures is SonarResult.Failure && measures.error is SonarError.Unauthorized ||
                (measures is SonarResult.Failure && measures.error is SonarError.Forbidden)
            ) {
                onSessionExpired(); return@launch
            }
            when (measures) {
                is SonarResult.Failure ->
                    state = DetailState.Failed(measures.error.toString())
                is SonarResult.Success -> {
                    // The gate request runs only after measures succeed, sequentially and with the
                    // same base URL and token.
                    val qg = container.qualityGateRepository(base, token)
                        .projectStatus(projectKey)
                    // A failed gate call is not fatal: qgStatus becomes null and
                    // ProjectDetail.from receives null alongside the measures.
                    val qgStatus = (qg as? SonarResult.Success)?.value?.projectStatus
                    state = DetailState.Loaded(
                        ProjectDetail.from(measures.value.component, qgStatus),
                    )
                }
            }
        }
    }

    // Keyed on projectKey only, so load runs on first composition and again when the key changes,
    // but not when serverId alone changes.
    LaunchedEffect(projectKey) { load() }

    Scaffold(
        topBar = { DrabetixHeader(language, onToggleLanguage, {}) },
    ) { padding ->
        when (val s = state) {
            // Every branch gets the Scaffold padding so its content clears the top bar.
            DetailState.Loading -> LoadingView(strings.get(StringKey.LOADING), Modifier.padding(padding))
            is DetailState.Failed -> ErrorView(s.message, strings.get(StringKey.RETRY), ::load, Modifier.padding(padding))
            is DetailState.Loaded -> DetailContent(s.detail, overallTab, { overallTab = it }, Modifier.padding(padding))
        }
    }
}

@Composable
private fun DetailContent(
    detail: ProjectDetail,
    overallTab: Boolean,
    onSelectTab: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(detail.name, fontSize = 20.sp, fontWeight = FontWeight.Bold)

        // Quality Gate panel.
        val qg = detail.qualityGate
        // passed is a nullable Boolean; null, an unknown status, gets the neutral theme colour
        // rather than pass or fail.
        val gateColor = when (qg.passed) {
            true -> QualityGateColors.Passed
            false -> QualityGateColors.Failed
            null -> MaterialTheme.colorScheme.onSurfaceVariant
        }
        val gateLabel = when (qg.passed) {
            true -> "Passed"
            false -> "Failed"
            null -> "—"
        }
        Text("Quality Gate: $gateLabel", color = gateColor, fontWeight = FontWeight.Bold)
        // For a condition with metricKey coverage, actualValue 72, comparator LT and threshold 80
        // this prints "• coverage: 72 (LT 80)"; a null comparator or threshold prints as an empty
        // string.
        if (qg.failedConditions.isNotEmpty()) {
            Text("${qg.failedConditions.size} conditions failed", fontSize = 12.sp, color = QualityGateColors.Failed)
            qg.failedConditions.forEach { c ->
                Text("• ${c.metricKey}: ${c.actualValue} (${c.comparator ?: ""} ${c.errorThreshold ?: ""})", fontSize = 12.sp)
            }
        }

        HorizontalDivider()

        // Tabs.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            // Each label writes a fixed boolean, so tapping the already selected tab writes the
            // same value.
            TabLabel("Overall Code", selected = overallTab) { onSelectTab(true) }
            TabLabel("New Code", selected = !overallTab) { onSelectTab(false) }
        }

        if (overallTab) {
            OverallContent(detail)
        } else {
            NewCodeContent(detail)
        }

        HorizontalDivider()

        // Limited security analysis disclaimer.
        Text(
            text = "⚠️ Limited security analysis — SonarQube Community Build does not scan for injection vulnerabilities (SQL injection, XSS, …).",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
        )
    }
}

/**
 * Selection only changes colour and weight; the clickable area includes the vertical padding
 * because padding follows clickable.
 */
@Composable
private fun TabLabel(text: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier.clickable(onClick = onClick).padding(vertical = 4.dp),
        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
    )
}

@Composable
private fun OverallContent(detail: ProjectDetail) {
    val o = detail.overall
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        MeasureRow("Security", o.securityRating, o.vulnerabilities)
        MeasureRow("Reliability", o.reliabilityRating, o.bugs)
        MeasureRow("Maintainability", o.maintainabilityRating, o.codeSmells)
        MeasureRow("Accepted issues", null, o.acceptedIssues)
        // A value such as 85.2 becomes "85.2%", while null stays null so MeasureItem gets no value
        // rather than "null%".
        MeasureRow("Coverage", null, o.coverage?.let { "$it%" })
        MeasureRow("Duplications", null, o.duplications?.let { "$it%" })
        // Security Hotspots with the deprecated badge.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the measure row fill the width left over by the badge, keeping the
            // badge at the end.
            MeasureRow("Security Hotspots", o.hotspotsRating, o.securityHotspots, Modifier.weight(1f))
            DeprecatedBadge()
        }
        // The lines-of-code caption is omitted entirely when ncloc is missing.
        if (o.ncloc != null) {
            Text("${o.ncloc} Lines of Code", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun NewCodeContent(detail: ProjectDetail) {
    // Every new-code row passes a null rating, so MeasureItem here only ever shows values.
    val n = detail.newCode
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        MeasureRow("New issues", null, n.newViolations)
        MeasureRow("Accepted issues", null, n.newAcceptedIssues)
        MeasureRow("Coverage", null, n.newCoverage?.let { "$it%" })
        MeasureRow("Duplications", null, n.newDuplications?.let { "$it%" })
        MeasureRow("Security Hotspots", null, n.newSecurityHotspots)
        if (n.newLines != null) {
            Text("${n.newLines} New Lines", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * The modifier goes on the outer Row so callers can weight it; the label's weight pushes
 * MeasureItem to the right edge.
 */
@Composable
private fun MeasureRow(label: String, rating: Rating?, value: String?, modifier: Modifier = Modifier) {
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Text(label, modifier = Modifier.weight(1f))
        MeasureItem(rating = rating, value = value)
    }
}
