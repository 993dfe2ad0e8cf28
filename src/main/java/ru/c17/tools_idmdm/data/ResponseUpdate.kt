package ru.c17.tools_idmdm.data

/**
 * Envelope of the tick reply: the blocked flag and the records to apply on the device.
 */
data class ResponseUpdate(
    val success: Boolean,
    val message: String?,
    val is_blocked: Boolean,
    val permissions: List<Permissions>?,
    val settings: List<MDMSettings>?
)
