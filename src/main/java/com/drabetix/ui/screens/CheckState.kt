package com.drabetix.ui.screens

/** Outcome of the latest check. */
sealed interface CheckState {
    /** No check is running or has finished. */
    data object Idle : CheckState
    data object Checking : CheckState
    /**
     * Success; version is nullable, so a success may carry no version.
     */
    data class Ok(val version: String?) : CheckState
    data class Failed(val reason: String) : CheckState
}
