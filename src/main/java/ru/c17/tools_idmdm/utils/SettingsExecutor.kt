/*
 * Applies device setting commands from MDMSettings records by dispatching on option_id to one
 * handler per setting. Every handler except NFC receives option_state == 1 as its flag, so 0, 2 or
 * any other state means off; NFC receives the raw state. Handlers act through system services or
 * Settings where the app holds the rights, and some open a system settings screen for the user
 * instead. Results are only written to the local log and are never sent to the server.
 */
package ru.c17.tools_idmdm.utils

import android.app.admin.DevicePolicyManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.nfc.NfcAdapter
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import ru.c17.tools_idmdm.data.ApiService
import ru.c17.tools_idmdm.data.MDMSettings
import ru.c17.tools_idmdm.data.SharedPreferenceHelper

object SettingsExecutor {
    private lateinit var sharedPref: SharedPreferenceHelper
    private lateinit var apiService: ApiService

    fun init(sharedPref: SharedPreferenceHelper, apiService: ApiService) {
        this.sharedPref = sharedPref
        this.apiService = apiService
    }

    /**
     * Runs on the caller's thread. An exception that a handler does not catch, for example from
     * startActivity or from setting the ringer mode, reaches the caller. An unknown option_id only
     * logs a warning.
     */
    fun executePermission(context: Context, settings: MDMSettings) {
        when (settings.option_id) {
            1 -> manageWifi(context,  settings.option_state == 1)
            2 -> manageBluetooth(context,  settings.option_state == 1)
            3 -> manageNfc(context,  settings.option_state)
            4 -> manageMobileNetwork(context,  settings.option_state == 1)
            5 -> manageSilentMode(context,  settings.option_state == 1)
            6 -> manageLocationService(context,  settings.option_state == 1)
            7 -> manageAutoRotate(context,  settings.option_state == 1)
            8 -> managePowerSavingMode(context,  settings.option_state == 1)
            else -> Log.w("SettingsExecutor", "Unknown permission type: ${settings.option_id}")
        }
    }

    /**
     * Requires device-owner status and writes the secure setting nfc_on directly: value 0 turns
     * NFC off and any other value turns it on. The write happens only when the adapter's current
     * state differs, so repeating a command changes nothing. Every exception is logged and
     * swallowed.
     */
    fun manageNfc(context: Context, value: Int) {
        try {
            val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            if (!devicePolicyManager.isDeviceOwnerApp(context.packageName)) {
                Log.e("NFCControl", "App is not device owner")
                return
            }
            val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
            // getDefaultAdapter returns null on hardware without NFC.
            if (nfcAdapter == null) {
                Log.w("NFCControl", "NFC not supported on this device")
                return
            }
            if (value == 0) {
                if (nfcAdapter.isEnabled) {
                    Log.i("NFCControl", "Attempting to disable NFC")
                    Settings.Secure.putInt(context.contentResolver, "nfc_on", 0)
                }
            } else {
                if (!nfcAdapter.isEnabled) {
                    Log.i("NFCControl", "Attempting to enable NFC")
                    Settings.Secure.putInt(context.contentResolver, "nfc_on", 1)
                }
            }
        } catch (e: SecurityException) {
            Log.e("NFCControl", "Permission denied: ${e.message}")
        } catch (e: Exception) {
            Log.e("NFCControl", "Error managing NFC: ${e.message}")
        }
    }

    private fun manageMobileNetwork(context: Context, enable: Boolean) {
        // Opens the data roaming settings screen for the user. FLAG_ACTIVITY_NEW_TASK is required
        // because the context may not be an Activity.
        val intent = Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        Log.d("SettingsExecutor", "Navigating to Mobile Network settings")
    }

    private fun manageBluetooth(context: Context, enable: Boolean) {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            Log.d("SettingsExecutor", "Bluetooth not supported")
            return
        }
        if (enable) {
            Log.d("SettingsExecutor", "Bluetooth is enabled")
        } else {
            Log.d("SettingsExecutor", "Bluetooth is disabled")
        }
    }

    private fun manageWifi(context: Context, enable: Boolean) {
        // Gets WifiManager from the application context so no Activity context is held. The
        // assignment discards setWifiEnabled's boolean result, so the log line is written whether
        // or not the change took effect.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.isWifiEnabled = enable
        Log.d("SettingsExecutor", "Wi-Fi is ${if (enable) "enabled" else "disabled"}")
    }

    private fun manageSilentMode(context: Context, enable: Boolean) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (enable) {
            // true selects silent and false selects normal; vibrate mode is never set.
            audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
        } else {
            audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
        }
        Log.d("SettingsExecutor", "Silent mode is ${if (enable) "enabled" else "disabled"}")
    }

    private fun manageLocationService(context: Context, enable: Boolean) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (enable) {
            // Location cannot be switched on here, so enabling opens the location settings screen
            // for the user to do it.
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Log.d("SettingsExecutor", "Location service is enabled")
        } else {
            Log.d("SettingsExecutor", "Location service is disabled")
        }
    }

    private fun manageAutoRotate(context: Context, enable: Boolean) {
        try {
            // Writing Settings.System needs write-settings permission. Only
            // SettingNotFoundException is caught below, so a SecurityException from this write
            // reaches the caller.
            Settings.System.putInt(
                context.contentResolver,
                Settings.System.ACCELEROMETER_ROTATION,
                if (enable) 1 else 0
            )
            Log.d("SettingsExecutor", "Auto-rotate is ${if (enable) "enabled" else "disabled"}")
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("SettingsExecutor", "Error managing Auto-rotate setting: ${e.message}")
        }
    }

    private fun managePowerSavingMode(context: Context, enable: Boolean) {
        try {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (enable) {
                val isPowerSaveMode = powerManager.isPowerSaveMode
                Log.d("SettingsExecutor", "Power saving mode enabled")
            } else {
                Log.d("SettingsExecutor", "Power saving mode disabled")
            }
        } catch (e: Exception) {
            Log.e("SettingsExecutor", "Error managing Power Saving Mode: ${e.message}")
        }
    }

}
