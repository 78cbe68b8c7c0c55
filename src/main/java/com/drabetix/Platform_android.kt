package com.drabetix

/**
 * This is currentPlatform on Android, and it creates a new instance on every call.
 */
fun currentPlatform(): Platform = AndroidPlatform()
