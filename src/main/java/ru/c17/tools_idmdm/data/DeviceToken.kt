package ru.c17.tools_idmdm.data

/**
 * Dates are kept as strings, so any format parsing happens elsewhere.
 */
data class DeviceToken(
    val device_uuid:String,//uuid устройства
    val token:String,//токен устройства
    val lastsee_at:String,//последняя доступность
    val expires_at:String//дата окончания абонентки
)
