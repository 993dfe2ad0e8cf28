/*
 * Device snapshot sent as the body of the enroll request: battery, charging state, storage,
 * network speeds, identifiers and installed applications.
 */
package ru.c17.tools_idmdm.data

/**
 * Only imei, mac_address and serial_number are nullable, and every other field must be supplied.
 */
data class AndroidData(
    val battery_level: Float,
    val brand: String,
    val charging_state: Int,
    val edge_download: String,
    val edge_upload: String,
    val generic_device: String,
    val imei: String?,
    val mac_address: String?,
    val manufacturer: String,
    val model: String,
    val network_ip: String,
    val os_version: String,
    val app_version: String,
    val serial_number: String?,
    val storage_available: String,
    val storage_total: String,
    val uuid: String,
    val wifi_download: String,
    val wifi_upload: String,
    val network_ssid: String,
    val applications: List<Apps>
)
