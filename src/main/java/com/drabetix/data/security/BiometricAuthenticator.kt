package com.drabetix.data.security

/** Authenticates the user via the device's biometric / credential prompt. */
interface BiometricAuthenticator {
    /**
     * When false, callers should not expect authenticate to show a prompt.
     */
    val isAvailable: Boolean

    /** Shows the prompt with [reason]; returns true when the user authenticates successfully. */
    suspend fun authenticate(reason: String): Boolean
}
