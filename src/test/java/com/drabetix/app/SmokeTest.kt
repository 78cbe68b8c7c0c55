package com.drabetix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun launch() {
        rule.onNodeWithText("drabetix").assertExists()
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("Servers").assertExists()
    }
}
