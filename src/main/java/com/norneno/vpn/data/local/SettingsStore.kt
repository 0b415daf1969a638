/*
 * Keeps app settings in one private SharedPreferences file, reading each property from the file on
 * every get and writing it with apply on every set. The killSwitch, selectedNodeId and pickMode
 * setters also push the new value into a StateFlow, so only changes made through those setters on
 * this instance reach observers. Construction first migrates the stored base URL, then seeds the
 * flows from the stored values.
 */
package com.norneno.vpn.data.local

import android.content.Context
import android.content.SharedPreferences
import com.norneno.vpn.BuildConfig
import com.norneno.vpn.domain.model.NodePickMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * User preferences: API base URL, kill-switch, and the node picker state.
 */
class SettingsStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    init {
        // Rewrite a previously persisted emulator address on port 8080 to port 8788.
        prefs.getString(KEY_BASE_URL, null)?.let { stored ->
            if (stored.contains("://10.0.2.2:8080")) {
                prefs.edit().putString(KEY_BASE_URL, stored.replace("://10.0.2.2:8080", "://10.0.2.2:8788")).apply()
            }
        }
    }

    /**
     * v1 backend base URL. A missing or blank value falls back to [DEFAULT_BASE_URL];
     * stored values are trimmed.
     */
    var baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, null)?.takeIf { it.isNotBlank() } ?: DEFAULT_BASE_URL
        set(value) { prefs.edit().putString(KEY_BASE_URL, value.trim()).apply() }

    var killSwitch: Boolean
        get() = prefs.getBoolean(KEY_KILL_SWITCH, false)
        set(value) {
            // Prefs are written before the flow updates, so a collector that reads killSwitch sees
            // the new value; setting an equal value emits nothing, since StateFlow skips equal
            // values.
            prefs.edit().putBoolean(KEY_KILL_SWITCH, value).apply()
            _killSwitch.value = value
        }

    var selectedNodeId: String?
        get() = prefs.getString(KEY_NODE_ID, null)
        set(value) {
            // Passing null to putString removes the key, so the getter then returns null too.
            prefs.edit().putString(KEY_NODE_ID, value).apply()
            _selectedNodeId.value = value
        }

    /** Remembered labels of the last selected node. */
    var lastCity: String?
        get() = prefs.getString(KEY_LAST_CITY, null)
        set(value) { prefs.edit().putString(KEY_LAST_CITY, value).apply() }

    var lastCountry: String?
        get() = prefs.getString(KEY_LAST_COUNTRY, null)
        set(value) { prefs.edit().putString(KEY_LAST_COUNTRY, value).apply() }

    var pickMode: NodePickMode
        get() = NodePickMode.fromStorage(prefs.getString(KEY_PICK_MODE, null))
        set(value) {
            // The mode is read back through fromStorage, which also receives null when no mode has
            // been saved.
            prefs.edit().putString(KEY_PICK_MODE, value.storage).apply()
            _pickMode.value = value
        }

    var lastSessionId: String?
        get() = prefs.getString(KEY_SESSION_ID, null)
        set(value) { prefs.edit().putString(KEY_SESSION_ID, value).apply() }

    /** Whether the prominent VPN disclosure has been accepted. */
    var vpnDisclosureAccepted: Boolean
        get() = prefs.getBoolean(KEY_VPN_DISCLOSURE, false)
        set(value) { prefs.edit().putBoolean(KEY_VPN_DISCLOSURE, value).apply() }

    /**
     * These are declared after prefs and the init block, so each flow starts from the migrated
     * stored value; the setters write these fields and must not run earlier in construction.
     */
    private val _killSwitch = MutableStateFlow(killSwitch)
    val killSwitchFlow: StateFlow<Boolean> = _killSwitch.asStateFlow()

    private val _selectedNodeId = MutableStateFlow(selectedNodeId)
    val selectedNodeIdFlow: StateFlow<String?> = _selectedNodeId.asStateFlow()

    private val _pickMode = MutableStateFlow(pickMode)
    val pickModeFlow: StateFlow<NodePickMode> = _pickMode.asStateFlow()

    companion object {
        // Reads depend on these exact names, so renaming the file or any key leaves previously
        // stored values unread.
        private const val FILE = "norneno_settings"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_KILL_SWITCH = "kill_switch"
        private const val KEY_NODE_ID = "selected_node_id"
        private const val KEY_LAST_CITY = "last_city"
        private const val KEY_LAST_COUNTRY = "last_country"
        private const val KEY_PICK_MODE = "pick_mode"
        private const val KEY_SESSION_ID = "last_session_id"
        private const val KEY_VPN_DISCLOSURE = "vpn_disclosure"

        /** Android emulator -> host loopback. */
        private const val DEFAULT_BASE_URL: String = BuildConfig.API_BASE_URL
    }
}
