package com.drabetix.ui.screens

import com.drabetix.domain.project.ProjectDetail

/** State of the Detail screen for one project. */
sealed interface DetailState {
    data object Loading : DetailState
    data class Loaded(val detail: ProjectDetail) : DetailState
    /**
     * A failure keeps only message text, not the underlying exception.
     */
    data class Failed(val message: String) : DetailState
}
