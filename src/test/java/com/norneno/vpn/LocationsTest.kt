package com.norneno.vpn

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norneno.vpn.domain.model.NodePickMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The Locations tab over the stand-in's nodes. */
@RunWith(AndroidJUnit4::class)
class LocationsTest {
    @get:Rule val compose = appComposeRule()
    private lateinit var run: AppRun

    @After fun tearDown() { run.close() }

    private fun open() {
        run = AppRun(compose).signedIn().launch()
        run.waitFor("Ready to connect")
        run.tap("Locations")
        run.waitFor("7 servers")
    }

    @Test fun countriesAreListedWithTheirServers() {
        open()
        val texts = run.texts()
        assertTrue(texts.containsAll(listOf("Germany", "Netherlands", "Spain", "Singapore", "In 6 countries · high demand", "1 full right now")))
        // count rather than contains, so the test fails if more than one country shows two
        // servers.
        assertEquals(1, texts.count { it == "2 servers" })
        assertTrue(texts.contains("1 server · 1 full"))
    }

    @Test fun aCountryOrANodeMakesTheChoiceManualAndStored() {
        open()
        val settings = run.container.settings
        // A country with no online node expands but keeps the choice.
        val chosen = settings.selectedNodeId
        run.tap("Singapore")
        assertEquals(chosen, settings.selectedNodeId)
        run.tap("Germany")
        run.waitFor("Berlin")
        // The country's fastest online node; probe times follow Robolectric's clock, so either.
        assertEquals(NodePickMode.Manual, settings.pickMode)
        assertEquals("Germany", settings.lastCountry)
        run.tap("Frankfurt")
        // Tapping a node row stores both its id and its city, and the mode stays Manual.
        assertEquals("de-fra-1", settings.selectedNodeId)
        assertEquals("Frankfurt", settings.lastCity)
        // Home follows the stored mode.
        run.tap("Home")
        // "Chosen by you" is the label Home shows for Manual mode.
        run.waitFor("Chosen by you")
    }

    @Test fun theAutoModesPickAgain() {
        open()
        val settings = run.container.settings
        run.tap("Manual")
        assertEquals(NodePickMode.Manual, settings.pickMode)
        run.tap("Random")
        assertEquals(NodePickMode.Random, settings.pickMode)
        // The label is checked after the mode has been stored, so the screen follows the setting.
        run.waitFor("A random free server")
        run.tap("Manual")
        run.tap("Automatic")
        // The row labelled Automatic stores NodePickMode.Latency.
        assertEquals(NodePickMode.Latency, settings.pickMode)
    }
}
