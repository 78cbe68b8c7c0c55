@file:JvmName("SonarClientConfigKt")

package com.drabetix.data.sonar.http

/** Construit une [SonarClientConfig] via le DSL [SonarClientConfigBuilder]. */
fun sonarClientConfig(block: SonarClientConfigBuilder.() -> Unit): SonarClientConfig =
    SonarClientConfigBuilder().apply(block).build()
