package com.drabetix.data.security

/** Used where no biometric prompt can be shown. Treated as unavailable. */
class NoopBiometricAuthenticator : BiometricAuthenticator {
    override val isAvailable: Boolean
        get() = false

    /**
     * Always fails, so any step requiring authentication is denied rather than skipped.
     */
    override suspend fun authenticate(reason: String): Boolean = false
}
