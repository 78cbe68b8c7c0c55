/*
 * Reports the platform name as "Android" plus the device's SDK level.
 */
package com.drabetix

internal class AndroidPlatform : Platform {
    override val name: String = "Android ${android.os.Build.VERSION.SDK_INT}"
}
