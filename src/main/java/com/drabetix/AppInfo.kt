/*
 * Holds the app's version as a compile-time constant string.
 */
package com.drabetix

object AppInfo {
    const val VERSION: String = "0.1.0"
}
