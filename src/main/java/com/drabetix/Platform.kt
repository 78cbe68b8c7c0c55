/*
 * Declares the contract for a readable platform name, which AndroidPlatform implements.
 */
package com.drabetix

interface Platform {
    val name: String
}
