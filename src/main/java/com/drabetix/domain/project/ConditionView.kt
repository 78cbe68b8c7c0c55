package com.drabetix.domain.project

/** Une condition de la porte qualité. */
data class ConditionView(
    val metricKey: String,
    val actualValue: String?, // chaîne brute
    val comparator: String?,
    val errorThreshold: String?,
)
