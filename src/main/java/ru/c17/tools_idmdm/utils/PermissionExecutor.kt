/*
 * Applies device-owner policy changes received as Permissions records and reports each outcome to
 * the server. executePermission dispatches on type_id to one handler per policy. Each handler sets
 * or clears a user restriction, or a DevicePolicyManager flag, through the admin component, then
 * calls logPermissionResult with type 0 on success or 2 on error, plus an event id for that
 * policy. init must run before any dispatch, because every handler ends in logPermissionResult,
 * which reads the lateinit sharedPref at once. The allow values follow one convention: 2
 * restricts, and 0 or 1 lifts the restriction.
 */
package ru.c17.tools_idmdm.utils

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.UserManager
import android.util.Log
import androidx.annotation.RequiresApi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.c17.tools_idmdm.KioskModeReceiver
import ru.c17.tools_idmdm.data.ApiService
import ru.c17.tools_idmdm.data.BasicLog
import ru.c17.tools_idmdm.data.LogData
import ru.c17.tools_idmdm.data.Permissions
import ru.c17.tools_idmdm.data.RetrofitClient
import ru.c17.tools_idmdm.data.SharedPreferenceHelper

object PermissionExecutor {
    /**
     * Set only by init and read by logPermissionResult, which takes the server URL and the auth
     * token from it.
     */
    private lateinit var sharedPref: SharedPreferenceHelper
    private lateinit var apiService: ApiService

    /**
     * Call this before executePermission. A later call replaces both references for every log sent
     * afterwards.
     */
    fun init(sharedPref: SharedPreferenceHelper, apiService: ApiService) {
        this.sharedPref = sharedPref
        this.apiService = apiService
    }

    /**
     * The policy change runs on the caller's thread, and only the upload moves to a background
     * coroutine. An unknown type_id writes a warning and sends nothing to the server.
     */
    fun executePermission(context: Context, permission: Permissions) {
        when (permission.type_id) {
            // meta_data is sent to the server as the log's meta_data. When it is null, the outcome
            // is not uploaded.
            0 -> manageSystemSettings(context, permission.value, permission.meta_data)
            1 -> manageWiFiSettings(context, permission.value, permission.meta_data)
            2 -> manageWiFiAccessPoint(context, permission.value, permission.meta_data)
            3 -> manageBluetoothSettings(context, permission.value, permission.meta_data)
            4 -> manageScreenshotPermission(context, permission.value, permission.meta_data)
            5 -> manageMobileNetworkSettings(context, permission.value, permission.meta_data)
            6 -> manageCameraAccess(context, permission.value, permission.meta_data)
            7 -> manageAirplane(context, permission.value, permission.meta_data)
            else -> Log.w("PermissionExecutor", "Unknown permission type: ${permission.type_id}")
        }
    }

    fun getDevicePolicyManager(context: Context): DevicePolicyManager {
        return context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    }

    /**
     * Every DevicePolicyManager call below passes this component as the admin. It must name the
     * receiver the app is registered with as device owner or active admin; otherwise those calls
     * throw SecurityException.
     */
    fun getAdminComponent(context: Context): ComponentName {
        return ComponentName(context, KioskModeReceiver::class.java)
    }

    private fun manageSystemSettings(context: Context, allow: Int, metaData: String?) {
        val dpm = getDevicePolicyManager(context)
        val admin = getAdminComponent(context)

        // Without device-owner status the restriction calls would fail, so the error event is
        // logged up front and nothing is changed.
        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            logPermissionResult(2, BasicLog.systemSettingsEnabledError, metaData)
            return
        }

        // The broad catch keeps every exception rethrown by setUserRestrictions inside this
        // method, so none of them reaches executePermission's caller.
        try {
            setUserRestrictions(dpm, admin, allow)
            logPermissionResult(0, BasicLog.systemSettingsEnabledSuccess, metaData)
        } catch (e: Exception) {
            logPermissionResult(2, BasicLog.systemSettingsEnabledError, metaData)
        }
    }

    private fun manageWiFiSettings(context: Context, allow: Int, metaData: String?) {
        val dpm = getDevicePolicyManager(context)
        val admin = getAdminComponent(context)

        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            logPermissionResult(2, BasicLog.wifiSettingsError, metaData)
            return
        }

        // Only SecurityException is caught here. Any other exception from setRestriction leaves
        // this method without a log and reaches the caller of executePermission.
        try {
            setRestriction(dpm, admin, UserManager.DISALLOW_CONFIG_WIFI, allow)
            logPermissionResult(0, BasicLog.wifiSettingsSuccess, metaData)
        } catch (e: SecurityException) {
            logPermissionResult(2, BasicLog.wifiSettingsError, metaData)
        }
    }

    private fun manageAirplane(context: Context, allow: Int, metaData: String?) {
        val dpm = getDevicePolicyManager(context)
        val admin = getAdminComponent(context)

        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            logPermissionResult(2, 465, metaData)
            return
        }

        try {
            // Авиарежим (SDK 28+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setRestriction(dpm, admin, UserManager.DISALLOW_AIRPLANE_MODE, allow)
            }
            // This line is reached on every SDK level. Below 28 it logs success event 464 even
            // though no restriction was applied.
            logPermissionResult(0, 464, metaData)
        } catch (e: SecurityException) {
            logPermissionResult(2, 465, metaData)
        }
    }

    /**
     * Follows the shape of manageWiFiSettings but for the tethering restriction: it logs 454 on
     * success and 455 on failure, and it catches every Exception.
     */
    private fun manageWiFiAccessPoint(context: Context, allow: Int, metaData: String?) {
        val dpm = getDevicePolicyManager(context)
        val admin = getAdminComponent(context)

        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            logPermissionResult(2, 455, metaData)
            return
        }

        try {
            setRestriction(dpm, admin, UserManager.DISALLOW_CONFIG_TETHERING, allow)
            logPermissionResult(0, 454, metaData)
        } catch (e: Exception) {
            logPermissionResult(2, 455, metaData)
        }
    }

    private fun manageBluetoothSettings(context: Context, allow: Int, metaData: String?) {
        val dpm = getDevicePolicyManager(context)
        val admin = getAdminComponent(context)

        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            logPermissionResult(2, 457, metaData)
            return
        }

        try {
            setRestriction(dpm, admin, UserManager.DISALLOW_CONFIG_BLUETOOTH, allow)
            logPermissionResult(0, 456, metaData)
        } catch (e: Exception) {
            logPermissionResult(2, 457, metaData)
        }
    }

    private fun manageScreenshotPermission(context: Context, allow: Int, metaData: String?) {
        val dpm = getDevicePolicyManager(context)
        val admin = getAdminComponent(context)
        // Only 2 disables capture, and 0, 1 or any other value re-enables it. For example, allow =
        // 1 gives disabled = false.
        val disabled = allow == 2 // 2 = запретить

        // There is no device-owner check here. If the admin component is not active,
        // setScreenCaptureDisabled throws SecurityException and 459 is logged.
        try {
            dpm.setScreenCaptureDisabled(admin, disabled)
            logPermissionResult(0, 458, metaData)
        } catch (e: SecurityException) {
            logPermissionResult(2, 459, metaData)
        }
    }

    private fun manageMobileNetworkSettings(context: Context, allow: Int, metaData: String?) {
        val dpm = getDevicePolicyManager(context)
        val admin = getAdminComponent(context)

        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            logPermissionResult(2, 461, metaData)
            return
        }

        try {
            setRestriction(dpm, admin, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS, allow)
            logPermissionResult(0, 460, metaData)
        } catch (e: Exception) {
            logPermissionResult(2, 461, metaData)
        }
    }

    private fun manageCameraAccess(context: Context, allow: Int, metaData: String?) {
        val dpm = getDevicePolicyManager(context)
        val admin = getAdminComponent(context)
        val disabled = allow == 2 // 2 = запретить

        try {
            // Follows the same allow rule as screenshots, but here any Exception is turned into
            // event 463.
            dpm.setCameraDisabled(admin, disabled)
            logPermissionResult(0, 462, metaData)
        } catch (e: Exception) {
            logPermissionResult(2, 463, metaData)
        }
    }

    // Вспомогательные методы
    private fun setUserRestrictions(dpm: DevicePolicyManager, admin: ComponentName, allow: Int) {
        // The restriction constant is paired with its name only so the debug log lines can show
        // it.
        val restrictions = listOf(
            UserManager.DISALLOW_FACTORY_RESET to "DISALLOW_FACTORY_RESET",
            UserManager.DISALLOW_ADD_USER to "DISALLOW_ADD_USER",
        )

        // The SecurityException catch must stay before the general one, or the general catch would
        // take it and wrap it as a RuntimeException.
        try {
            when (allow) {
                // Restrictions are applied in list order. If the second call throws, the first
                // stays changed, because nothing rolls it back.
                0, 1 -> restrictions.forEach { (restriction, name) ->
                    dpm.clearUserRestriction(admin, restriction)
                    Log.d("UserRestrictions", "Cleared: $name")
                }
                2 -> restrictions.forEach { (restriction, name) ->
                    dpm.addUserRestriction(admin, restriction)
                    Log.d("UserRestrictions", "Restricted: $name")
                }
                else -> throw IllegalArgumentException("Invalid allow value. Use 0, 1, or 2")
            }
        } catch (e: SecurityException) {
            // manageSystemSettings reports any failure here as 451, an allow outside 0..2 too.
            throw SecurityException("Device admin permission required", e)
        } catch (e: Exception) {
            // The IllegalArgumentException from an invalid allow value lands here and is wrapped
            // as well.
            throw RuntimeException("Failed to set user restrictions", e)
        }
    }

    /**
     * The annotation is there because addUserRestriction and clearUserRestriction exist from API
     * 21.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setRestriction(dpm: DevicePolicyManager, admin: ComponentName, restriction: String, allow: Int) {
        // An allow value other than 0, 1 or 2 matches no branch: nothing changes, nothing is
        // thrown, and the caller then logs success.
        when (allow) {
            1, 0 -> dpm.clearUserRestriction(admin, restriction)
            2 -> dpm.addUserRestriction(admin, restriction)
        }
    }

    /**
     * Every call in this object passes typeId 0 for success or 2 for error; eventId identifies the
     * policy and its outcome.
     */
    private fun logPermissionResult(typeId: Int, eventId: Int, afterEventInfo: String?) {
        // This runs synchronously, before the coroutine starts. If no server URL is stored,
        // updateBaseUrl is skipped.
        sharedPref.getServerUrl()?.let { RetrofitClient.updateBaseUrl(it) }
        // Запускаем корутину для логирования
        CoroutineScope(Dispatchers.IO).launch  {
            // Each call launches in a new scope with no owner, so uploads are fire-and-forget and
            // may finish in any order. Without a stored token the coroutine ends silently and the
            // outcome is never sent.
            val tokenWithPrefix = sharedPref.getToken()?.let { "Bearer $it" } ?: return@launch

            // Формируем объект для логирования
            val logData = LogData(
                type_id = typeId,                    // Результат события
                event_id = eventId,            // ID события
                meta_data = afterEventInfo ?: return@launch , // Дополнительная информация
                datetime = getCurrentDateTime()   // Время в формате yyyy-MM-dd HH:mm:ss
            )

            // Отправляем данные на сервер через ApiService
            try {
                // A failure here, including a network error, is only written to the log, and the
                // event is dropped without a retry.
                apiService.uploadLog(tokenWithPrefix, logData)
            } catch (e: Exception) {
                Log.e("PermissionExecutor", "Permission log not sent", e)
            }

        }

    }

    /**
     * Builds a new SimpleDateFormat on each call, so concurrent IO coroutines never share an
     * instance of that non-thread-safe class. The time is in the device's default time zone.
     */
    private fun getCurrentDateTime(): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val currentDate = Date()
        return formatter.format(currentDate)
    }

}
