/*
 * Renders the welcome screen with a brand header, a tagline and an action block, each fading and
 * rising into place at staggered times after the first frame. The only outside data is the view
 * model's UI state, whose line text fills one caption, with a string-resource fallback when it is
 * blank. Register and login taps go straight to the two callbacks the caller passes in. The
 * privacy and terms links open web pages through the context taken from composition.
 */
package com.norneno.vpn.ui.screens.welcome

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norneno.vpn.R
import com.norneno.vpn.ui.openWeb
import com.norneno.vpn.ui.privacyUrl
import com.norneno.vpn.ui.termsUrl
import com.norneno.vpn.ui.components.PryGhost
import com.norneno.vpn.ui.components.PryLogo
import com.norneno.vpn.ui.components.PryPill
import com.norneno.vpn.ui.theme.PryBlack
import com.norneno.vpn.ui.theme.PryGray
import com.norneno.vpn.ui.theme.PryInk
import kotlinx.coroutines.delay

/**
 * Cubic-bezier easing whose control points climb steeply at the start and flatten near the end, so
 * each block moves quickly at first and settles slowly into its final position.
 */
private val Rise = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)

/**
 * Welcome: logo + "NorneNo.com", the tagline, the offer line, the get CTA, the have-account
 * ghost button, and the Privacy / Terms footer links. The three blocks fade and rise in
 * one after another.
 */
@Composable
internal fun WelcomeScreen(
    onRegister: () -> Unit,
    onLogin: () -> Unit,
    vm: WelcomeViewModel = viewModel(),
) {
    // The state is collected only while the lifecycle is at least started, so the caption can
    // change if the view model emits again while the screen is visible.
    val s by vm.ui.collectAsStateWithLifecycle()
    val ctx = LocalContext.current

    // Starts false so that all three animated values begin at 0 on the first composition; if it
    // started true, the animation state would start at its target and nothing would animate.
    var shown by remember { mutableStateOf(false) }
    // Flipping the flag after a short delay lets the first frame draw the hidden state before the
    // animations start.
    LaunchedEffect(Unit) { delay(40); shown = true }
    // The three delays stagger the blocks once the flag flips: header from 80 to 980 ms, tagline
    // from 180 to 1180 ms, action block from 420 to 1320 ms.
    val kick by animateFloatAsState(if (shown) 1f else 0f, tween(900, delayMillis = 80, easing = Rise), label = "k")
    val ttl by animateFloatAsState(if (shown) 1f else 0f, tween(1000, delayMillis = 180, easing = Rise), label = "t")
    val ctaT by animateFloatAsState(if (shown) 1f else 0f, tween(900, delayMillis = 420, easing = Rise), label = "c")

    Box(Modifier.fillMaxSize().background(PryBlack).statusBarsPadding().navigationBarsPadding().padding(horizontal = 28.dp)) {
        Column(Modifier.fillMaxWidth().align(Alignment.Center), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The offset is 18 pixels, not dp, scaled by the remaining progress: at 0 the block
            // sits 18 px low and is transparent, at 0.5 it is 9 px low at half alpha, and at 1 it
            // is in place.
            Column(Modifier.graphicsLayer { alpha = kick; translationY = 18f * (1f - kick) }, horizontalAlignment = Alignment.CenterHorizontally) {
                PryLogo(36.dp)
                Spacer(Modifier.height(28.dp))
                Text("NorneNo.com", color = PryInk, fontSize = 28.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.004.em)
            }
            Text(
                stringResource(R.string.welcome_tagline),
                color = PryInk, fontSize = 48.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, lineHeight = 1.05.em, letterSpacing = (-0.015).em,
                modifier = Modifier.padding(top = 4.dp, bottom = 28.dp).graphicsLayer { alpha = ttl; translationY = 18f * (1f - ttl) }
            )
            Column(Modifier.graphicsLayer { alpha = ctaT; translationY = 18f * (1f - ctaT) }, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.welcome_offer), color = PryGray, fontSize = 17.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(10.dp))
                // Any blank line from the view model, including whitespace only, shows the
                // fallback string instead of an empty caption.
                Text(if (s.line.isBlank()) stringResource(R.string.welcome_fallback) else s.line,
                    color = PryGray, fontSize = 15.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(32.dp))
                // The call-to-action is sized to 55% of the column width rather than by its label
                // length.
                PryPill(
                    stringResource(R.string.welcome_get),
                    onRegister,
                    Modifier.fillMaxWidth(0.55f),
                )
                Spacer(Modifier.height(16.dp))
                PryGhost(stringResource(R.string.welcome_have_account), onLogin)
                Spacer(Modifier.height(28.dp))
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                    // The link URLs are read from the helpers each time a link is tapped, not
                    // fixed when the screen is composed.
                    Text(stringResource(R.string.welcome_privacy), modifier = Modifier.clickable { openWeb(ctx, privacyUrl()) }, color = PryGray, fontSize = 13.sp)
                    Text("  ·  ", color = PryGray, fontSize = 13.sp)
                    Text(stringResource(R.string.welcome_terms), modifier = Modifier.clickable { openWeb(ctx, termsUrl()) }, color = PryGray, fontSize = 13.sp)
                }
            }
        }
    }
}
