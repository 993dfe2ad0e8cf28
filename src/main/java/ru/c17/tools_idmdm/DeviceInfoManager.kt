package ru.c17.tools_idmdm

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import ru.c17.tools_idmdm.data.Apps
import ru.c17.tools_idmdm.data.ChangeableAndroidData

/**
 * Менеджер для управления данными об устройстве с использованием SharedPreferences.
 *
 * @constructor Создает экземпляр DeviceInfoManager.
 * @param context Контекст приложения, необходимый для доступа к SharedPreferences.
 */
class DeviceInfoManager(context: Context) {

    // SharedPreferences для хранения данных
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("device_info", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Holds the last snapshot sent to the server, separate from the key used by saveDeviceInfo,
     * which this class never reads.
     */
    private val PREVIOUS_DATA_KEY = "previous_device_info_json"

    /**
     * Сохраняет данные, которые были отправлены на сервер.
     *
     * @param data Отправленный экземпляр данных об устройстве.
     */
    fun saveSentDeviceInfo(data: ChangeableAndroidData) {
        val dataJson = gson.toJson(data)
        sharedPreferences.edit().putString(PREVIOUS_DATA_KEY, dataJson).apply()
    }

    /**
     * Writes under a key that getChangedParameters never compares against; only saveSentDeviceInfo
     * affects the diff.
     */
    fun saveDeviceInfo(data: ChangeableAndroidData) {
        val dataJson = gson.toJson(data)
        sharedPreferences.edit().putString("device_info_json", dataJson).apply()
    }

    /**
     * Загружает предыдущие данные, которые были отправлены на сервер.
     * Является приватным, так как используется только внутри этого класса.
     *
     * @return Предыдущий отправленный экземпляр данных или null, если ничего не было отправлено.
     */
    private fun getPreviousSentDeviceInfo(): ChangeableAndroidData? {
        // Missing or unparsable JSON both yield null, which makes the next diff a full send.
        val dataJson = sharedPreferences.getString(PREVIOUS_DATA_KEY, null)
        return dataJson?.let {
            try {
                val type = object : TypeToken<ChangeableAndroidData>() {}.type
                gson.fromJson(it, type)
            } catch (e: JsonSyntaxException) {
                null
            }
        }
    }

    /**
     * Основная логика проверки. Сравнивает текущие данные с предыдущими отправленными.
     *
     * @param currentData Текущий экземпляр данных об устройстве для сравнения.
     * @return Карта с измененными параметрами и их значениями.
     */
    fun getChangedParameters(currentData: ChangeableAndroidData): Map<String, Any> {
        // Compares against the last sent snapshot, so unsent changes accumulate until
        // saveSentDeviceInfo is called.
        val previousData = getPreviousSentDeviceInfo()
        val changedParams = mutableMapOf<String, Any>()

        // Если это первый запуск, отправляем все данные
        if (previousData == null) {
            // Full map including every application, not only changed ones.
            return currentData.toMap() // Используем вспомогательную функцию
        }

        // Сравниваем простые поля
        if (currentData.battery_level != previousData.battery_level) changedParams["battery_level"] =
            currentData.battery_level
        if (currentData.battery_health != previousData.battery_health) changedParams["battery_health"] =
            currentData.battery_health
        if (currentData.battery_measurement != previousData.battery_measurement) changedParams["battery_measurement"] =
            currentData.battery_measurement
        if (currentData.battery_temperature != previousData.battery_temperature) changedParams["battery_temperature"] =
            currentData.battery_temperature
        if (currentData.charging_state != previousData.charging_state) changedParams["charging_state"] =
            currentData.charging_state
        if (currentData.edge_download != previousData.edge_download) changedParams["edge_download"] =
            currentData.edge_download
        if (currentData.edge_upload != previousData.edge_upload) changedParams["edge_upload"] =
            currentData.edge_upload
        if (currentData.network_ip != previousData.network_ip) changedParams["network_ip"] =
            currentData.network_ip
        if (currentData.wifi_download != previousData.wifi_download) changedParams["wifi_download"] =
            currentData.wifi_download
        if (currentData.wifi_upload != previousData.wifi_upload) changedParams["wifi_upload"] =
            currentData.wifi_upload
        if (currentData.network_ssid != previousData.network_ssid) changedParams["network_ssid"] =
            currentData.network_ssid
        if (currentData.storage_available != previousData.storage_available) changedParams["storage_available"] =
            currentData.storage_available
        if (currentData.storage_total != previousData.storage_total) changedParams["storage_total"] =
            currentData.storage_total

        // Сравниваем список приложений.
        val changedApps = getChangedApplications(previousData.applications, currentData.applications)
        if (changedApps.isNotEmpty()) {
            changedParams["applications"] = changedApps
        }

        return changedParams
    }

    // Вспомогательные функции для сравнения списка приложений

    private fun getChangedApplications(previousApps: List<Apps>, currentApps: List<Apps>): List<Map<String, Any?>> {
        // Result holds current versions of new or changed apps, then previous versions of removed
        // apps, marked with is_removed = 1.
        val changed = mutableListOf<Map<String, Any?>>()
        // associateBy keeps the last app for a duplicate package name, so earlier duplicates are
        // dropped from the comparison.
        val previousMap = previousApps.associateBy { it.`package` }
        val currentMap = currentApps.associateBy { it.`package` }

        for ((packageName, currentApp) in currentMap) {
            val previousApp = previousMap[packageName]
            // Whole-object inequality: any field change, such as lastcheck_at, reports the app as
            // changed.
            if (previousApp == null || currentApp != previousApp) {
                changed.add(currentApp.toMap())
            }
        }

        for ((packageName, previousApp) in previousMap) {
            if (!currentMap.containsKey(packageName)) {
                changed.add(previousApp.toMap() + ("is_removed" to 1))
            }
        }

        return changed
    }

    /**
     * Keys must match those used in getChangedParameters so full and partial payloads share one
     * schema.
     */
    private fun ChangeableAndroidData.toMap(): Map<String, Any> {
        return mapOf(
            "battery_level" to battery_level,
            "battery_measurement" to battery_measurement,
            "battery_temperature" to battery_temperature,
            "battery_health" to battery_health,
            "charging_state" to charging_state,
            "edge_download" to edge_download,
            "edge_upload" to edge_upload,
            "network_ip" to network_ip,
            "wifi_download" to wifi_download,
            "wifi_upload" to wifi_upload,
            "network_ssid" to network_ssid,
            "storage_available" to storage_available,
            "storage_total" to storage_total,
            "applications" to applications.map { it.toMap() }
        )
    }

    /**
     * Values the platform doesn't give (version, sdk, dates) stay null and are left out of the JSON.
     */
    private fun Apps.toMap(): Map<String, Any?> {
        return mapOf(
            "name" to name,
            "package" to `package`,
            "version" to version,
            "sdk" to sdk,
            "state" to state,
            "is_system" to is_system,
            "installed_at" to installed_at,
            "laststart_at" to laststart_at,
            "lastcheck_at" to lastcheck_at
        )
    }
}
