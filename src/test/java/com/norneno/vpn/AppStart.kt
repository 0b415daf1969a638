package com.norneno.vpn

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The start (README): MainActivity launched in Robolectric with the control-plane stand-in on
 * 127.0.0.1, printing the texts of the screen the app comes to.
 */
@RunWith(AndroidJUnit4::class)
class AppStart {
    @get:Rule val compose = appComposeRule()

    @Test fun start() {
        AppRun(compose).use { run ->
            run.launch()
            // The boot check ends on Welcome or Main; Welcome's network line comes from /meta.
            run.waitUntil { run.texts().any { it.contains(" servers in ") || it == "Ready to connect" } }
            println("NorneNo is showing:\n" + run.texts().joinToString("\n") { "  $it" })
        }
    }
}
