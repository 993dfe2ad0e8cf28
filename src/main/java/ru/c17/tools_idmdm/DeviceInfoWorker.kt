/*
 * Runs one device report as a WorkManager coroutine job: it reads the stored token and server URL,
 * points RetrofitClient at that server, and posts only the values DeviceInfoManager finds changed
 * since the last accepted report. A successful reply becomes the new baseline. Its blocked flag
 * goes to BlockStateManager, and its permission and setting records go to PermissionExecutor and
 * SettingsExecutor in list order. readChangeableData builds the snapshot from DeviceInfoFetcher
 * plus the sticky battery intent.
 */
package ru.c17.tools_idmdm

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import ru.c17.tools_idmdm.data.ApiService
import ru.c17.tools_idmdm.data.ChangeableAndroidData
import ru.c17.tools_idmdm.data.RetrofitClient
import ru.c17.tools_idmdm.data.SharedPreferenceHelper
import ru.c17.tools_idmdm.utils.BlockStateManager
import ru.c17.tools_idmdm.utils.PermissionExecutor
import ru.c17.tools_idmdm.utils.SettingsExecutor

class DeviceInfoWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Created on first access, which in doWork comes only after updateBaseUrl has run.
     */
    private val apiService: ApiService by lazy {
        RetrofitClient.getRetrofit().create(ApiService::class.java)
    }

    /**
     * Sends what changed since the last report and applies the server's reply. Fails on missing
     * local data, retries on server or network problems.
     */
    override suspend fun doWork(): Result {
        return try {
            val sharedPreferenceHelper = SharedPreferenceHelper(applicationContext)
            // A missing token or URL returns failure, which WorkManager does not rerun, and no
            // request is sent.
            val token = sharedPreferenceHelper.getToken() ?: return Result.failure()
            val serverUrl = sharedPreferenceHelper.getServerUrl() ?: return Result.failure()
            RetrofitClient.updateBaseUrl(serverUrl)

            val deviceInfoManager = DeviceInfoManager(applicationContext)
            val currentData = readChangeableData()
            val response = apiService.updateDeviceInfo(
                "Bearer $token", deviceInfoManager.getChangedParameters(currentData)
            )
            val reply = response.body()
            if (response.isSuccessful && reply != null) {
                // The baseline is saved only after a successful reply, so after a failed send the
                // next run sends the same changes again.
                deviceInfoManager.saveSentDeviceInfo(currentData)
                BlockStateManager.setBlocked(reply.is_blocked)
                reply.permissions?.forEach { PermissionExecutor.executePermission(applicationContext, it) }
                reply.settings?.forEach { SettingsExecutor.executePermission(applicationContext, it) }
                Result.success()
            } else {
                Result.retry()
            }
        } catch (e: Exception) {
            Result.retry()
        }
    }

    private fun readChangeableData(): ChangeableAndroidData {
        val info = DeviceInfoFetcher(applicationContext).getDeviceInfo()
        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything; if that is null, health, temperature and scale fall back to 0, and
        // a reading of 287 becomes 28.7.
        val battery = applicationContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return ChangeableAndroidData(
            battery_level = info.battery_level,
            battery_health = battery?.getIntExtra(BatteryManager.EXTRA_HEALTH, 0) ?: 0,
            // The intent gives tenths of a degree Celsius.
            battery_temperature = (battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10f,
            battery_measurement = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, 0) ?: 0,
            charging_state = info.charging_state,
            edge_download = info.edge_download,
            edge_upload = info.edge_upload,
            network_ip = info.network_ip,
            wifi_download = info.wifi_download,
            wifi_upload = info.wifi_upload,
            network_ssid = info.network_ssid,
            storage_available = info.storage_available,
            storage_total = info.storage_total,
            applications = info.applications.toMutableList()
        )
    }
}
