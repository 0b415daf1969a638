/*
 * Shows a modal dialog that explains the VPN permission and reports the user's choice only through
 * the two callbacks it is given. The dialog holds no state of its own beyond the scroll position
 * of its text body. Back press, tapping outside and the not-now button all lead to onCancel, and
 * only the full-width pill leads to onAccept.
 */
package com.norneno.vpn.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.norneno.vpn.R
import com.norneno.vpn.ui.components.PryGhost
import com.norneno.vpn.ui.components.PryPill
import com.norneno.vpn.ui.openWeb
import com.norneno.vpn.ui.privacyUrl
import com.norneno.vpn.ui.theme.PryGray
import com.norneno.vpn.ui.theme.PryInk
import com.norneno.vpn.ui.theme.PrySurface

/**
 * VPN permission disclosure dialog: a scrollable explanation, a privacy policy link,
 * and accept / not-now actions.
 */
@Composable
fun VpnDisclosureDialog(onAccept: () -> Unit, onCancel: () -> Unit) {
    // The context is read here, during composition, because the privacy link's click lambda runs
    // later, outside composition, where LocalContext cannot be read.
    val context = LocalContext.current
    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(usePlatformDefaultWidth = true),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(PrySurface)
                .padding(24.dp),
        ) {
            Text(
                text = stringResource(R.string.disclosure_title),
                color = PryInk,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(12.dp))
            // Caps the explanatory paragraphs at 360dp and makes them scroll, so on short screens
            // or with large font scaling the privacy link and the action buttons below stay
            // visible instead of being pushed off the dialog.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                Text(text = stringResource(R.string.disclosure_p1), color = PryGray, fontSize = 15.sp, lineHeight = 22.sp)
                Spacer(Modifier.height(10.dp))
                Text(text = stringResource(R.string.disclosure_p2), color = PryGray, fontSize = 15.sp, lineHeight = 22.sp)
                Spacer(Modifier.height(10.dp))
                Text(text = stringResource(R.string.disclosure_p3), color = PryGray, fontSize = 15.sp, lineHeight = 22.sp)
                Spacer(Modifier.height(10.dp))
                Text(text = stringResource(R.string.disclosure_law), color = PryGray, fontSize = 15.sp, lineHeight = 22.sp)
            }
            Spacer(Modifier.height(16.dp))
            // Calls neither onAccept nor onCancel, so opening the policy leaves the choice still
            // pending for the user.
            PryGhost(stringResource(R.string.privacy_policy), { openWeb(context, privacyUrl()) })
            Spacer(Modifier.height(16.dp))
            PryPill(stringResource(R.string.accept), onAccept, Modifier.fillMaxWidth())
            Spacer(Modifier.height(10.dp))
            // Shares onCancel with onDismissRequest, so the caller cannot tell an explicit not-now
            // from a back press or an outside tap.
            PryGhost(stringResource(R.string.not_now), onCancel)
        }
    }
}
