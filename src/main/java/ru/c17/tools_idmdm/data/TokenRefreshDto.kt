package ru.c17.tools_idmdm.data

/**
 * Reply of the release endpoint; data carries the new token and its expiry time.
 */
data class TokenRefreshDto(
    val data: DeviceToken,
    val message: String?,
    val success: Boolean
)
