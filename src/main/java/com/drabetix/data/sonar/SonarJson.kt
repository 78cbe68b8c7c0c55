package com.drabetix.data.sonar

import kotlinx.serialization.json.Json

/** Tolerant JSON for Sonar responses: fields the DTOs don't declare are ignored. */
internal val sonarJson: Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    coerceInputValues = true
}
