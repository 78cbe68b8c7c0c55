package com.drabetix.ui.screens

import com.drabetix.domain.project.ProjectSummary

/** State of the Projects screen: the loaded list, nothing, or a failure. */
sealed interface ProjectsState {
    data object Loading : ProjectsState
    data class Loaded(val projects: List<ProjectSummary>) : ProjectsState
    /**
     * Kept apart from Loaded, so an empty result can be shown as its own case.
     */
    data object Empty : ProjectsState
    data class Failed(val message: String) : ProjectsState
}
