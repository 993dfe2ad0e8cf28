/*
 * Holds one snapshot of device state: battery, identity, network, storage and traffic values,
 * several preformatted as strings with units, while imei, mac_address and serial_number may be
 * null.
 */
package ru.c17.tools_idmdm

data class AndroidData(
    val battery_level: Float,
    val brand: String,
    val charging_state: String,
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
    val network_ssid: String
)
