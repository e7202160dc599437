package com.example.panicbutton

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsToHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val texts = activity.texts()
        assertTrue(texts.toString(), texts.any { it.contains("ТРИВОГА") })
    }
}
