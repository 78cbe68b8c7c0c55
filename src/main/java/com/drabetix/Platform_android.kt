package com.drabetix

/**
 * This is the Android actual for currentPlatform, and it creates a new instance on every call.
 */
actual fun currentPlatform(): Platform = AndroidPlatform()
