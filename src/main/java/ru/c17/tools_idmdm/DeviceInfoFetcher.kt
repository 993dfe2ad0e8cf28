/*
 * Gathers a snapshot of the device from platform services into an AndroidData record.
 * getDeviceInfo reads identity first, because the UUID is derived from the IMEI and Android ID. It
 * then reads Wi-Fi, battery, storage and traffic counters, turns sizes into strings with units,
 * and attaches the installed package list built by getApplications. getIMEI and getSerial return
 * null instead of failing where the platform withholds the value.
 */
package ru.c17.tools_idmdm

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.TrafficStats
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.format.Formatter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import ru.c17.tools_idmdm.data.AndroidData
import ru.c17.tools_idmdm.data.Apps

class DeviceInfoFetcher @Inject constructor(
    @ApplicationContext private val context: Context
) {
    @SuppressLint("MissingPermission", "HardwareIds")
    @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
    fun getDeviceInfo(): AndroidData {
        val imei = getIMEI(context)
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // imei may be null here, either below SDK O or when reading it threw, so UUIDHelper
        // receives a null first argument in those cases.
        val uuid = UUIDHelper.generateUUID(imei, androidId)

        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        // formatIpAddress turns the packed IPv4 int into dotted text, so an address of 0 comes out
        // as 0.0.0.0.
        val ipAddress = Formatter.formatIpAddress(wifiInfo.ipAddress)
        // The access point's BSSID, not this device's own MAC, is what later fills mac_address.
        val macAddress = wifiInfo.bssid
        val networkSSID = wifiInfo.ssid

        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toFloat()
        val isCharging = batteryManager.isCharging
        // Charging is encoded as 1 and not charging as 0.
        val chargingState = if (isCharging) 1 else 0

        // Integer division truncates to whole GiB of the volume that holds the app's files
        // directory, so 63.9 GiB reports as 63.
        val totalSpace = File(context.filesDir.absolutePath).totalSpace / (1024 * 1024 * 1024)
        val usableSpace = File(context.filesDir.absolutePath).usableSpace / (1024 * 1024 * 1024)

        // TrafficStats values are byte totals since boot, and TrafficStats.UNSUPPORTED (-1) is
        // returned where the counters are unavailable.
        val mobileRxBytes = TrafficStats.getMobileRxBytes()
        val mobileTxBytes = TrafficStats.getMobileTxBytes()
        val totalRxBytes = TrafficStats.getTotalRxBytes()
        val totalTxBytes = TrafficStats.getTotalTxBytes()
        // Wi-Fi traffic is taken as everything that did not go over mobile data
        val wifiRxBytes = totalRxBytes - mobileRxBytes
        val wifiTxBytes = totalTxBytes - mobileTxBytes

        // If versionName is null, toString() gives the text "null" instead of throwing.
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName.toString()
        val brand = Build.BRAND
        // Integer division gives whole kilobytes, so 5000 bytes becomes "4 KB".
        val edgeDownload = "${mobileRxBytes / 1024} KB"
        val edgeUpload = "${mobileTxBytes / 1024} KB"
        val device = Build.DEVICE
        // A null BSSID becomes the text "null" here, so mac_address is never passed as null.
        val macAddressStr = macAddress.toString()
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val osVersion = Build.VERSION.RELEASE
        val serialNumber = getSerial()
        val storageAvailable = "$usableSpace GB"
        val storageTotal = "$totalSpace GB"
        val wifiDownload = "${wifiRxBytes / 1024} KB"
        val wifiUpload = "${wifiTxBytes / 1024} KB"

        // The !! on networkSSID throws NullPointerException when the SSID is null, so no record is
        // returned in that case.
        return AndroidData(
            battery_level = batteryLevel,
            brand = brand,
            charging_state = chargingState,
            edge_download = edgeDownload,
            edge_upload = edgeUpload,
            generic_device = device,
            imei = imei,
            mac_address = macAddressStr,
            manufacturer = manufacturer,
            model = model,
            network_ip = ipAddress,
            os_version = osVersion,
            app_version = appVersion,
            serial_number = serialNumber,
            storage_available = storageAvailable,
            storage_total = storageTotal,
            uuid = uuid,
            wifi_download = wifiDownload,
            wifi_upload = wifiUpload,
            network_ssid = networkSSID!!,
            applications = getApplications()
        )
    }

    /**
     * The installed packages, lastcheck_at being the package's last update time; the platform
     * gives no last start time, so laststart_at stays null.
     */
    private fun getApplications(): List<Apps> {
        val pm = context.packageManager
        // One formatter is shared by all packages and uses the default locale and local time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // Flags 0 requests only basic package info, and each PackageInfo maps to exactly one Apps
        // entry.
        return pm.getInstalledPackages(0).map { info ->
            val app = info.applicationInfo
            Apps(
                name = app?.loadLabel(pm)?.toString() ?: info.packageName,
                `package` = info.packageName,
                version = info.versionName,
                sdk = app?.targetSdkVersion?.toString(),
                state = if (app?.enabled == true) 1 else 0,
                is_system = if (app != null && app.flags and ApplicationInfo.FLAG_SYSTEM != 0) 1 else 0,
                installed_at = dateFormat.format(Date(info.firstInstallTime)),
                laststart_at = null,
                lastcheck_at = dateFormat.format(Date(info.lastUpdateTime))
            )
        }
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(context: Context): String? {
        return try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // The imei property exists only from API 26, and reading it needs phone-state
            // permission; any exception, such as a SecurityException, is caught below and yields
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                telephonyManager.imei // Возвращаем IMEI
            } else {
                null // IMEI не доступен в SDK < O
            }
        } catch (e: Exception) {
            null
        }
    }

    @SuppressLint("HardwareIds")
    private fun getSerial(): String? {
        // Build.SERIAL is read only below SDK O, and from O onward the method always returns null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) null else Build.SERIAL
    }
}
