/*
 * Builds the single AppContainer in onCreate; other code may read it afterwards but cannot
 * reassign it.
 */
package com.norneno.vpn

import android.app.Application
import com.norneno.vpn.di.AppContainer

class PryApp : Application() {
    lateinit var container: AppContainer
        private set
    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
