package com.drabetix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * `mvn test-compile exec:exec@start`: opens MainActivity, with its real AppContainer and storage,
 * under Robolectric (the Android host here) and prints what its screens show: the splash, then the
 * server list.
 */
fun main() {
    val result = JUnitCore.runClasses(Launch::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class Launch {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun open() {
        rule.mainClock.autoAdvance = false
        println(rule.onRoot(useUnmergedTree = true).printToString())
        rule.mainClock.advanceTimeBy(1_100)
        println(rule.onRoot(useUnmergedTree = true).printToString())
    }
}
