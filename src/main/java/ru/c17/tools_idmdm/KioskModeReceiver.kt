package ru.c17.tools_idmdm

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/**
 * The app's device-admin component. It also receives BOOT_COMPLETED and starts
 * BootForegroundService, which brings the launcher activity up.
 */
class KioskModeReceiver : DeviceAdminReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            ContextCompat.startForegroundService(context, Intent(context, BootForegroundService::class.java))
            // Returning skips super, so the admin callbacks never see the boot broadcast. Every
            // other action goes to DeviceAdminReceiver.
            return
        }
        super.onReceive(context, intent)
    }
}
