/*
 * Taps language rows on Account and checks AppCompatDelegate's application locales, the app's
 * language tag and the legal pages' language. The first test also recreates the activity under
 * Spanish qualifiers to see translated tab labels. The locale set through AppCompatDelegate holds
 * for the whole process, so tearDown resets it to the empty list before closing run; otherwise
 * later tests would start in the last language chosen.
 */
package com.norneno.vpn

import androidx.appcompat.app.AppCompatDelegate
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norneno.vpn.ui.currentAppLanguageTag
import com.norneno.vpn.ui.legalLang
import com.norneno.vpn.ui.privacyUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The language list on Account switches the app's language. */
@RunWith(AndroidJUnit4::class)
class LanguageTest {
    @get:Rule val compose = appComposeRule()
    private lateinit var run: AppRun

    @After fun tearDown() {
        run.activity { AppCompatDelegate.setApplicationLocales(androidx.core.os.LocaleListCompat.getEmptyLocaleList()) }
        run.close()
    }

    @Test fun choosingSpanishSwitchesTheAppAndTheLegalPages() {
        run = AppRun(compose).signedIn().launch()
        run.waitFor("Ready to connect")
        run.tap("Account")
        run.tap("Español")
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals("es", currentAppLanguageTag())
        assertTrue(privacyUrl().endsWith("/privacidad.html?lang=es"))
        // The host's part: Android would re-configure the activity in the new language.
        RuntimeEnvironment.setQualifiers("+es")
        run.recreate()
        run.waitFor("Cuenta")
        assertTrue(run.texts().containsAll(listOf("Inicio", "Ubicaciones")))
    }

    @Test fun brazilianPortugueseAndIndonesianKeepTheirRowsAndLegalLanguages() {
        run = AppRun(compose).signedIn().launch()
        run.waitFor("Ready to connect")
        run.tap("Account")
        run.tap("Português (Brasil)")
        assertEquals("pt-BR", currentAppLanguageTag())
        assertEquals("pt-BR", legalLang())
        run.tap("Bahasa Indonesia")
        // Either tag is accepted because Java may report Indonesian with its old code "in";
        // legalLang gives "id" in both cases.
        assertTrue(currentAppLanguageTag() in setOf("in", "id"))
        assertEquals("id", legalLang())
        run.tap("System default")
        // System default empties the locale list, so the tag is the empty string and the legal
        // pages fall back to en.
        assertEquals("", currentAppLanguageTag())
        assertEquals("en", legalLang())
    }
}
