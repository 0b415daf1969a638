package com.norneno.vpn

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import com.norneno.vpn.ui.PryRoot
import com.norneno.vpn.ui.theme.PryTheme

/**
 * The one Activity. An AppCompatActivity, so AppCompatDelegate.setApplicationLocales has a live
 * delegate to act through.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as PryApp).container
        setContent { PryTheme { PryRoot(container) } }
    }
}
